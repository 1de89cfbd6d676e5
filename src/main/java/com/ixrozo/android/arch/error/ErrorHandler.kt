package com.ixrozo.android.arch.error

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.arch.extension.handleError

/**
 * Messages shown on a screen: a plain one, one that asks for an action, or a failed call's.
 */
object ErrorHandler {

    fun showMessage(activity: Activity, message: String) = showError(activity, message)

    fun showActionDialog(activity: Activity, message: String, actionText: String, action: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(actionText) { _, _ -> action() }
            .show()
    }

    /**
     * Runs [onFailed] for a failed call; a rejected session gets its message shown.
     */
    fun handle(activity: Activity, error: Throwable, onFailed: (Throwable) -> Unit = { activity.showErrorMessage(it) }) {
        activity.handleError(error, onFailed)
    }
}
