package com.ixrozo.android.arch.error

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.arch.MainApplication
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.common.error.http.UnauthorizedError
import lib.core.base.navigation.MainNavigator

/**
 * Messages shown on a screen: a plain one, one that asks for an action, or a failed call's.
 */
object ErrorHandler {

    fun showMessage(activity: Activity, message: String) = com.ixrozo.android.arch.error.showError(activity, message)

    fun showDefaultError(activity: Activity) = showError(activity)

    fun showActionDialog(activity: Activity, message: String, actionText: String, action: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(actionText) { _, _ -> action() }
            .show()
    }

    /**
     * Runs [onFailed] for a failed call; a rejected session gets its message shown.
     */
    fun handle(
        activity: Activity,
        error: Throwable,
        onFailed: (Throwable) -> Unit = { activity.showErrorMessage(it) },
        onUnauthorized: ((UnauthorizedError) -> Unit)? = null
    ) {
        if (onUnauthorized == null) activity.handleError(error, onFailed)
        else handleError(activity, error, onFailed, onUnauthorized)
    }

    fun handleError(activity: Activity, error: Throwable, onFailed: (Throwable) -> Unit = { activity.showErrorMessage(it) }, onUnauthorized: (UnauthorizedError) -> Unit = onFailed) =
        com.ixrozo.android.arch.error.handleError(activity, error, onFailed, onUnauthorized)

    fun showError(activity: Activity, message: String? = null) =
        com.ixrozo.android.arch.error.showError(activity, message ?: activity.getString(R.string.error_general))

    fun showGeneralError(activity: Activity) = showError(activity)

    fun show(activity: Activity, message: String? = null) = showError(activity, message)

    fun showMessage(activity: Activity) = showError(activity)

    /** The messages of a refused form's fields, one a line. */
    fun showMessage(activity: Activity, fields: List<com.ixrozo.common.error.http.FieldError>) =
        showMessage(activity, fields.joinToString("\n") { it.value.orEmpty() })

    fun showError(activity: Activity, error: Throwable) = activity.showErrorMessage(error)

    /**
     * The session was rejected: shows why and opens login, with nothing left behind it.
     */
    fun handleUnauthorized(activity: Activity, error: UnauthorizedError? = null) {
        showError(activity, error?.errorMessage)
        activity.startActivity(
            (activity.application as MainApplication).getNavigator(MainNavigator::class.java).loginIntent(activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
