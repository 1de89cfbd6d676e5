package app.common.data.user.remote.registration

/**
 * A sign-up opened for a phone.
 */
data class RegistrationResponse(val id: String)
