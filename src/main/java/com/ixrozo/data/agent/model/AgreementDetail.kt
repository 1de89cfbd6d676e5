package com.ixrozo.data.agent.model

/**
 * An agreement's text, as HTML.
 */
data class AgreementDetail(val content: String)
