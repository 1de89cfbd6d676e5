package app.common.data.notification.remote

/**
 * A request or response body of the app's API; its fields come with the screens that use it.
 */
class NotificationListResponse
