package lib.core.loan.terms.model

/**
 * A text of the credit (terms or agreement) as HTML, with its picture.
 */
data class TermsContent(val html: String, val imageUrl: String)
