/*
 * Carries a single flag telling whether resubscribing is chosen.
 */
package app.common.core.loan.model

data class ResubscribeRequest(val isResubscribed: Boolean)
