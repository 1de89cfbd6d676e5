package com.ixrozo.data.agent.model

/**
 * An agreement's text, as HTML; for one that the agent has made, its number and when it was agreed
 * (ISO date), when the server has them.
 */
data class AgreementDetail(val content: String, val agreementNumber: String? = null, val agreementDate: String? = null)
