package core.module.main.loan.model

/**
 * Pays the running credit now; [isResubscribed] keeps the automatic repayment on.
 */
data class UnsubscribeRequest(val isResubscribed: Boolean)

/**
 * "allow" when the agent may borrow again.
 */
data class UnsubscribeResult(val status: String)
