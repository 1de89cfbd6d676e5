package app.common.data.user.remote.response

/**
 * The agent that registered.
 */
data class CreateUserResponse(val userId: String)
