package app.common.data.notification.remote

/**
 * The agent's notifications, newest first, and how many of them are unread.
 */
data class NotificationListResponse(val notifications: List<Notification> = emptyList(), val unread: Int = 0) {

    data class Notification(val id: Int, val title: String, val caption: String, val createdAt: String, val isRead: Boolean)
}
