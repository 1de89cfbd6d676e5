package core.common.presentation.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.shared.main.user.data.model.device.DeviceLogin
import com.ixrozo.android.user.authorize.presentation.activity.LoginOtpParserActivity
import core.common.base.navigation.ViewModelFactory

/**
 * The screen that a push message's "deeplink" names: a login from another device ("multi_login")
 * is asked about at once; any other is the link into the app that the launcher screen routes (home
 * when the message names none).
 */
object DeepLinkIntents {

    @Suppress("UNUSED_PARAMETER")
    fun buildIntent(data: Map<String, String>, context: Context, factory: ViewModelFactory): Intent =
        if (data["deeplink"] == "multi_login") LoginOtpParserActivity.createIntent(
            context, data["otp"]?.toIntOrNull() ?: 0, data["login_verification_id"].orEmpty(),
            data["notification_title"].orEmpty(), data["notification_text"].orEmpty(),
            DeviceLogin(data["device_name"].orEmpty(), data["login_date"].orEmpty(), data["device_info"].orEmpty(), data["geolocation"].orEmpty())
        )
        else Intent(Intent.ACTION_VIEW, Uri.parse(data["deeplink"] ?: "ixrozo://home")).setPackage(context.packageName)
}
