/*
 * Holds a total amount and how many items it sums, both zero by default.
 */
package com.ixrozo.data.agent.model

data class CashbackTransactionTotal(val total: Double = 0.0, val count: Int = 0)
