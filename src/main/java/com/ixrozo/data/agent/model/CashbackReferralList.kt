package com.ixrozo.data.agent.model

/**
 * One page of the commissions earned from referred agents of one level.
 */
data class CashbackReferralList(val items: List<CommissionItem> = emptyList(), val page: Int = 1, val hasNext: Boolean = false)

/**
 * A commission: whom or what it came from, when, and how much.
 */
data class CommissionItem(val title: String = "", val date: String = "", val amount: Double = 0.0)
