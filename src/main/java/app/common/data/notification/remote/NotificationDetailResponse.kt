package app.common.data.notification.remote

/**
 * A notification in full: its HTML content, and the screen its "more detail" row opens, as the
 * parameters of a link into the app (page, and the page's own).
 */
data class NotificationDetailResponse(
    val id: Int,
    val title: String,
    val caption: String,
    val imageUrl: String?,
    val content: String,
    val detailContent: String?,
    val actionParams: Map<String, String>?
)
