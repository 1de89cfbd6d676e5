package com.ixrozo.android.arch.error

import android.app.Activity
import com.ixrozo.android.R

/** Shows [message], or the general error message. */
fun Activity.handleErrorMessage(message: String? = null) = showError(this, message ?: getString(R.string.error_general))

fun Activity.handle(message: String? = null) = handleErrorMessage(message)

/** Sorts a failure as [handleError] does; [onFailed] gets what is not the session's. */
fun Activity.displayErrorFailure(error: Throwable, onFailed: (Throwable) -> Unit) = handleError(this, error, onFailed) {
    ErrorHandler.handleUnauthorized(this, it)
}
