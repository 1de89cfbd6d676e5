package com.ixrozo.android.base.presentation

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat

/**
 * What a confirmation asks: its title, its message (HTML), and its two answers.
 */
data class ConfirmationDialogData(
    val title: String,
    val message: String,
    val btnNo: String,
    val btnYes: String,
    val onYes: () -> Unit,
    val onNo: () -> Unit = {}
)

/**
 * A dialog that asks before an action is done.
 */
object ConfirmationDialog {

    fun create(context: Context, data: ConfirmationDialogData): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(data.title)
            .setMessage(HtmlCompat.fromHtml(data.message, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setNegativeButton(data.btnNo) { _, _ -> data.onNo() }
            .setPositiveButton(data.btnYes) { _, _ -> data.onYes() }
            .create()
}
