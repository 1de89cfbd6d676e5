package com.ixrozo.data.agent.model

/**
 * One past period of the transaction target: its name, the target and the count reached.
 */
data class DormantHistoryItem(val period: String, val target: Int, val achieved: Int)
