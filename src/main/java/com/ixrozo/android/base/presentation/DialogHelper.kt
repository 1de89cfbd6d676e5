/*
 * Builds alert dialogs for an activity from one of two kinds of settings. With a
 * ConfirmDialogConfig, both buttons run callbacks; with DialogParams, the negative button only
 * closes. The create overloads return the dialog without showing it, so the caller shows it. show
 * builds the dialog and shows it at once. confirm and build only forward to create.
 */
package com.ixrozo.android.base.presentation

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/**
 * What a confirmation dialog says and does: [positiveAction] runs on its positive button; the
 * other button only closes it.
 */
data class DialogParams(
    val title: String,
    val description: String,
    val positiveText: String,
    val positiveAction: () -> Unit,
    val negativeText: String? = null
)

object DialogHelper {

    /**
     * Returns the object itself, so builder.create(...) is the same call as create(...).
     */
    val builder: DialogHelper get() = this

    /** A confirmation whose buttons run [ConfirmDialogConfig.onClick] and [ConfirmDialogConfig.onAction]. */
    fun create(activity: Activity, config: ConfirmDialogConfig): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(config.title)
            .setMessage(config.message)
            .setPositiveButton(config.positiveText) { _, _ -> config.onClick() }
            .setNegativeButton(config.negativeText) { _, _ -> config.onAction() }
            .create()

    /** A dialog saying [message], with a positive and a negative button. */
    fun show(activity: Activity, message: String, positive: Pair<String, (DialogInterface, Int) -> Unit>,
             negative: Pair<String, (DialogInterface, Int) -> Unit>) =
        AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(positive.first, positive.second)
            .setNegativeButton(negative.first, negative.second)
            .show()

    fun confirm(context: Activity, config: ConfirmDialogConfig) = create(context, config)

    fun build(activity: Activity, configuration: ConfirmDialogConfig) = create(activity, configuration)

    /**
     * When negativeText is null, the button reads R.string.label_dialog_cancel. Its null listener
     * means a tap only lets the dialog close. The ConfirmDialogConfig overload differs: there a
     * negative tap runs onAction.
     */
    fun create(activity: Activity, params: DialogParams): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(params.title)
            .setMessage(params.description)
            .setPositiveButton(params.positiveText) { _, _ -> params.positiveAction() }
            .setNegativeButton(params.negativeText ?: activity.getString(R.string.label_dialog_cancel), null)
            .create()
}
