package com.ixrozo.android.base.presentation

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * What a confirmation asks, its two answers, and what the positive one does.
 */
class ConfirmDialogParams(
    val title: String,
    val message: String,
    val positive: String,
    val negative: String,
    val onPositive: () -> Unit
)

/**
 * A dialog that asks before an action is done.
 */
object ConfirmDialog {

    object factory {
        fun create(context: Context, params: ConfirmDialogParams): AlertDialog =
            AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setNegativeButton(params.negative, null)
                .setPositiveButton(params.positive) { _, _ -> params.onPositive() }
                .create()
    }
}
