/*
 * An issued access token, its type, refresh token and lifetime.
 */
package shared.data.entity.auth.model

data class TokenResponse(
    val accessToken: String,
    val tokenType: String,
    val refreshToken: String,
    val expiresIn: Long
)
