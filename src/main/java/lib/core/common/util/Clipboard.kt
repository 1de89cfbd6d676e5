package lib.core.common.util

import android.content.Context
import n.j.c.c.BackConfirmDialog

/** Puts [text] on the clipboard. */
fun Context.textToClipBoard(text: String) = BackConfirmDialog.copyToClipboard(this, text)
