package app.common.core.loan.model

/**
 * A movement of the credit: drawn (positive) or used and paid (negative).
 */
data class MutationItem(val id: String, val title: String, val message: String, val amount: Double, val date: String)
