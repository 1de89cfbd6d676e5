package app.common.core.loan.model

/**
 * The running credit: its plan, what was used, and what paying it now costs.
 */
data class Statement(
    val planId: String,
    val loanId: String,
    val name: String,
    val provider: String,
    val logoUrl: String?,
    val balance: Double,
    val status: String,
    val dueDate: String,
    val totalUsage: Double,
    val adminFee: Double,
    val delayDays: Int,
    val penaltyPerDay: Double,
    val totalPenalty: Double
)
