package n.j.b.d.h

import org.joda.time.DateTime

/**
 * The partnership agreement: its text (HTML), its number, and when the agent agreed to it, if the
 * server knows.
 */
data class PartnershipTerms(val content: String, val agreementDate: DateTime?, val agreementNumber: String)
