/*
 * Holds a title, a content text and a logo URL that may be null.
 */
package shared.base.feature.loan.model

data class LoanLandingItem(val title: String, val content: String, val logoUrl: String?)
