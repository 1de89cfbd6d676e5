package app.core.data.user.entity.password

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class PasswordVerification
