package app.feature.shared.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import core.common.base.navigation.ViewModelFactory

/**
 * The screen that a notification's or a push message's action names, as a link into the app
 * (scheme ixrozo, the page as host, the rest as query), which the launcher screen routes once it
 * has checked the session.
 */
object ActionRouter {

    @Suppress("UNUSED_PARAMETER")
    fun createIntent(actionParams: Map<String, String>, context: Context, factory: ViewModelFactory): Intent =
        Uri.Builder().scheme("ixrozo").authority(actionParams["page"] ?: "home").apply {
            actionParams.filterKeys { it != "page" }.forEach { (name, value) -> appendQueryParameter(name, value) }
        }.build().let { Intent(Intent.ACTION_VIEW, it).setPackage(context.packageName) }
}
