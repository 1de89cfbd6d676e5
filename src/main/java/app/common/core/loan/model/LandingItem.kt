/*
 * Holds a title, its content and a logo URL that may be null.
 */
package app.common.core.loan.model

data class LandingItem(val title: String, val content: String, val logoUrl: String?)
