package core.common.presentation.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import core.common.base.navigation.ViewModelFactory

/**
 * The screen that a push message's "deeplink" names, as the link into the app that the launcher
 * screen routes (home when the message names none).
 */
object DeepLinkIntents {

    @Suppress("UNUSED_PARAMETER")
    fun buildIntent(data: Map<String, String>, context: Context, factory: ViewModelFactory): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(data["deeplink"] ?: "ixrozo://home")).setPackage(context.packageName)
}
