package app.common.data.user.remote.request

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class CreateUserRequest
