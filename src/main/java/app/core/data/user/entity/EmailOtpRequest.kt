package app.core.data.user.entity

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class EmailOtpRequest
