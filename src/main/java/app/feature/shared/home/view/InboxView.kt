package app.feature.shared.home.view

/**
 * A screen that hosts the inbox: told how many notifications are unread and which list shows.
 */
interface InboxView {

    fun onCountChanged(count: Int)

    fun onTypeChanged(type: String)
}
