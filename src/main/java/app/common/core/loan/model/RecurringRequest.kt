package app.common.core.loan.model

/**
 * An application to a provider that already holds the agent's data.
 */
data class RecurringRequest(val loanCode: String, val providerCode: String?)
