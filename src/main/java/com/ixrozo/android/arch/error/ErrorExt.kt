package com.ixrozo.android.arch.error

import android.app.Activity
import com.ixrozo.common.error.http.AuthHeaderExpiredError
import com.ixrozo.common.error.http.InvalidAuthHeaderError
import com.ixrozo.common.error.http.UnauthorizedError

/**
 * A rejected session goes to login; any other failure to [onFailed].
 */
fun Activity.handleWithHeaderRedirectLogin(error: Throwable, onFailed: (Throwable) -> Unit) {
    if (error is InvalidAuthHeaderError || error is AuthHeaderExpiredError) ErrorHandler.handleUnauthorized(this, error as UnauthorizedError)
    else handleError(this, error, onFailed, onFailed)
}

fun Activity.showError(message: String? = null) = ErrorHandler.showError(this, message)

fun Activity.showMessage(message: String? = null) = showError(message)

/** Sorts the failure [error]: a session that ended goes to login, the rest to [onFailed]. */
fun Activity.showError(error: Throwable, onFailed: (Throwable) -> Unit) = handleError(this, error, onFailed, onFailed)

fun Activity.showDefaultError() = ErrorHandler.showGeneralError(this)

fun Activity.bindToErrorHandler(error: Throwable, onError: (Throwable) -> Unit) = handleError(this, error, onError, onError)

/** A dialog with [errorMessage], or the general one. */
fun Activity.showMessageDialog(errorMessage: String? = null) {
    androidx.appcompat.app.AlertDialog.Builder(this)
        .setMessage(errorMessage ?: getString(com.ixrozo.android.R.string.error_general))
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

fun Activity.showGeneralError() = ErrorHandler.showGeneralError(this)
