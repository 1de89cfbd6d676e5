package lib.common.feature.domain.model

/**
 * An agreement's text, as HTML.
 */
data class TermsAndConditionsAgreement(val content: String)
