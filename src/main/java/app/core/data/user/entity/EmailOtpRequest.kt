package app.core.data.user.entity

/**
 * A code sent to a new email address, under the verification's id.
 */
data class EmailOtpRequest(val id: String)
