package com.ixrozo.data.cashback.model

/**
 * A cashback to the agent: what earned it, when (yyyy-MM-dd), how much, and whether it is
 * "pending", "sent" or "cancelled".
 */
data class CashbackItem(val title: String = "", val date: String = "", val amount: Double = 0.0, val status: String = "")
