package shared.base.feature.loan.model

/**
 * A row of the credit mutations: what moved, when, by how much, and its message.
 */
data class LoanMutation(val id: String, val title: String, val message: String, val amount: Double, val date: String)
