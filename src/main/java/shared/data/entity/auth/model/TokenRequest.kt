/*
 * Credentials for a token request; phoneVerificationId and otp may be null.
 */
package shared.data.entity.auth.model

data class TokenRequest(
    val grantType: String,
    val username: String,
    val password: String,
    val phoneVerificationId: String?,
    val otp: String?
)
