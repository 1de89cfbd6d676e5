package common.core.ui.util

import android.app.Activity
import n.j.c.c.BackConfirmDialog

/** Puts [text] on the clipboard. */
fun Activity.showCopyDialog(text: String) = BackConfirmDialog.copyToClipboard(this, text)
