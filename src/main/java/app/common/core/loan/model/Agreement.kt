package app.common.core.loan.model

/**
 * A text of the credit (its terms or its agreement) as HTML, with its picture.
 */
data class Agreement(val html: String, val imageUrl: String?)
