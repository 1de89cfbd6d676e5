package com.ixrozo.android.arch.e

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Messages shown on a screen: a plain one, or one that asks for an action.
 */
object ErrorHandler {

    fun showMessage(activity: Activity, message: String) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
    }

    fun showActionDialog(activity: Activity, message: String, actionText: String, action: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(actionText) { _, _ -> action() }
            .show()
    }
}
