package app.common.data.user.remote.auth

/**
 * A temporary session for a verified phone (`GET v1/auth/phoneverification`).
 */
data class TempTokenResponse(val token: String)
