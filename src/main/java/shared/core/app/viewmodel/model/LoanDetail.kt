package shared.core.app.viewmodel.model

/**
 * The running credit as the dashboard shows it, with what paying it needs.
 */
data class LoanDetail(
    val planId: String,
    val loanId: String,
    val name: String,
    val balance: Double,
    val provider: String,
    val logoUrl: String?,
    val status: String,
    val dueDate: String,
    val totalUsage: Double,
    val adminFee: Double,
    val delayDays: Int,
    val penaltyPerDay: Double,
    val totalPenalty: Double
)
