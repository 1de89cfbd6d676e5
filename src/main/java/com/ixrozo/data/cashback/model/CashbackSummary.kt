package com.ixrozo.data.cashback.model

/**
 * The total of the cashbacks of one status in a period.
 */
data class CashbackSummary(val total: Double = 0.0, val count: Int = 0)
