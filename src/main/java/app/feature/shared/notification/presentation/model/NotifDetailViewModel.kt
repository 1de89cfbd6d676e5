package app.feature.shared.notification.presentation.model

/**
 * A notification as its screen shows it; empty texts where the server gives none.
 */
data class NotifDetailViewModel(
    val title: String,
    val caption: String,
    val imageUrl: String,
    val content: String,
    val detailContent: String,
    val actionParams: Map<String, String>
)
