package app.common.data.location.remote

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class PostalCodeResponse
