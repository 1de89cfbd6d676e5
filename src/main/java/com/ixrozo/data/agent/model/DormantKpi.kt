package com.ixrozo.data.agent.model

/**
 * The agent's activity state: "dormant" when the agent has stopped transacting; and this month's
 * transaction target with the count reached so far.
 */
data class DormantKpi(val status: String, val target: Int = 0, val achieved: Int = 0)
