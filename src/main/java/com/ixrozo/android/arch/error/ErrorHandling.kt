package com.ixrozo.android.arch.error

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.maintenance.presentation.MaintenanceActivity
import com.ixrozo.common.error.UserNotLoggedInExeption
import com.ixrozo.common.error.http.ExtendableIoError
import com.ixrozo.common.error.http.MaintenanceError
import com.ixrozo.common.error.http.UnauthorizedError

/**
 * Sorts a failure: a missing or rejected session goes to [onUnauthorized], anything else to
 * [onGeneral].
 */
fun handleThrowable(error: Throwable, onGeneral: () -> Unit, onUnauthorized: () -> Unit) {
    if (error is UnauthorizedError || error is UserNotLoggedInExeption) onUnauthorized() else onGeneral()
}

/**
 * Sorts a failure of a call made on [activity]: the call is over, so the screen's loading dialog
 * closes; a server under maintenance opens the maintenance screen, a server's unauthorized answer
 * goes to [onUnauthorized], anything else to [onFailed].
 */
fun handleError(
    activity: Activity,
    error: Throwable,
    onFailed: (Throwable) -> Unit,
    onUnauthorized: (UnauthorizedError) -> Unit
) {
    if (activity.isFinishing) return
    (activity as? BaseActivity)?.hideLoading()
    if (error is MaintenanceError) return activity.startActivity(MaintenanceActivity.createIntent(activity))
    if (error is UnauthorizedError) onUnauthorized(error) else onFailed(error)
}

/**
 * Sorts a failure of a call made on this activity: [onFailed] gets it, an unauthorized answer too;
 * by default it shows the server's message, or a general one.
 */
fun Activity.handleError(
    error: Throwable,
    onFailed: (Throwable) -> Unit = { showErrorMessage(it) }
) = handleError(this, error, onFailed, onFailed)

/**
 * Sorts a failure of a call made on this activity: a server under maintenance goes to
 * [onMaintenanceError], a rejected session to the login, anything else to [onGlobalError].
 */
fun Activity.handleError(error: Throwable, onGlobalError: () -> Unit, onMaintenanceError: () -> Unit) = when (error) {
    is MaintenanceError -> onMaintenanceError()
    is UnauthorizedError -> ErrorHandler.handleUnauthorized(this, error)
    else -> onGlobalError()
}

/**
 * Shows the server's message for [error], or the general one.
 */
fun Activity.showErrorMessage(error: Throwable) {
    showError(this, (error as? ExtendableIoError)?.errorMessage ?: getString(R.string.error_general))
}

/**
 * Shows [message], or the general one.
 */
fun Activity.showErrorMessage(message: String? = null) {
    showError(this, message ?: getString(R.string.error_general))
}

fun showError(activity: Activity, message: String) {
    Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
}
