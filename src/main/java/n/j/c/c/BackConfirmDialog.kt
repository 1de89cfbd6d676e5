package n.j.c.c

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object BackConfirmDialog {
    /** Puts [text] on the clipboard as plain text. */
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
