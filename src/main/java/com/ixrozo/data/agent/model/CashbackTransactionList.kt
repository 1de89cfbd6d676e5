package com.ixrozo.data.agent.model

/**
 * One page of the commissions earned from the transactions of downline agents of one level.
 */
data class CashbackTransactionList(val items: List<CommissionItem> = emptyList(), val page: Int = 1, val hasNext: Boolean = false)
