package com.app.features.deeplink.navigation

import android.app.Activity
import com.ixrozo.android.R
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.notification.presentation.activity.NotifDetailActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpMainActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpTicketDetailActivity

/**
 * Opens the screen a link names: `home`, with an optional `tab` (home, order, inbox, account,
 * agent, grosir); `help` (the help center), `notification` and `ticket` with their `id`, over home (its
 * inbox for the last two); an unknown page opens home.
 */
fun openDeepLink(activity: Activity, params: Map<String, String>) {
    val tabs = mapOf(
        "home" to R.integer.bottom_nav_index_home,
        "order" to R.integer.bottom_nav_index_order,
        "inbox" to R.integer.bottom_nav_index_notif,
        "account" to R.integer.bottom_nav_index_account,
        "agent" to R.integer.bottom_nav_index_agent,
        "grosir" to R.integer.bottom_nav_index_grosir
    )
    val tab = tabs[params["tab"]]?.let { activity.resources.getInteger(it) } ?: 0
    val id = params["id"].orEmpty()
    val screen = when (params["page"]) {
        "help" -> SelfhelpMainActivity.createIntent(activity)
        "notification" -> id.toIntOrNull()?.let { NotifDetailActivity.createIntent(activity, it) }
        "ticket" -> SelfhelpTicketDetailActivity.createIntent(activity, id)
        else -> null
    }
    val inbox = params["page"] == "notification" || params["page"] == "ticket"
    val home = HomeActivity.createIntent(activity, if (inbox) activity.resources.getInteger(R.integer.bottom_nav_index_notif) else tab)
    activity.startActivities(listOfNotNull(home, screen).toTypedArray())
    activity.finish()
}
