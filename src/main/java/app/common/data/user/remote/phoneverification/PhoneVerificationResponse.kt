package app.common.data.user.remote.phoneverification

/**
 * A phone verification: created with the OTP sent, then verified with it.
 */
data class PhoneVerificationResponse(val id: String)
