package app.common.core.loan.model

/**
 * A credit status as the server names it: the credit's state (eligibility) or whether the agent may
 * apply ("allow").
 */
data class AccountStatus(val status: String)
