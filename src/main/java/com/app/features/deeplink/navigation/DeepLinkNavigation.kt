package com.app.features.deeplink.navigation

import android.app.Activity
import com.ixrozo.android.R
import com.ixrozo.android.home.activity.HomeActivity

/**
 * Opens the screen a link names: `home`, with an optional `tab` (home, order, inbox, account,
 * agent, grosir); an unknown page opens home.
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
    activity.startActivity(HomeActivity.createIntent(activity, tab))
    activity.finish()
}
