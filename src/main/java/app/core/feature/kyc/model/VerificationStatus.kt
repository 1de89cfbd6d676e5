package app.core.feature.kyc.model

/**
 * Where one of the agent's verifications stands: [type] "KYC" is the owner's identity, [status]
 * "done" once verified.
 */
data class VerificationStatus(val type: String, val status: String)
