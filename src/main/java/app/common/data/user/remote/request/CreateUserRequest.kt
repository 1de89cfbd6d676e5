package app.common.data.user.remote.request

/**
 * A new agent (`POST v1/users`): the registration, its verified phone and what the sign-up steps gathered.
 */
data class CreateUserRequest(
    val registrationId: String,
    val phoneVerificationId: String,
    val phone: String,
    val name: String,
    val password: String,
    val referralCode: String
)
