package lib.common.util.extension

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a WhatsApp chat with [phone] (with its country code, e.g. "+628123...").
 */
@Suppress("unused")
fun Context.whatsApp(phone: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone.removePrefix("+")))
