package com.ixrozo.android.arch.extension

import android.app.Activity
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showError
import com.ixrozo.common.error.http.ExtendableIoError

/**
 * Runs [errorAction] for a failed call, or by default shows the error's message. A rejected
 * session always gets its message shown.
 */
fun Activity.handleError(error: Throwable, errorAction: (Throwable) -> Unit = { showErrorMessage(it) }) {
    com.ixrozo.android.arch.error.handleError(this, error, errorAction) { showErrorMessage(it) }
}

/**
 * Shows the server's message for [error], or the general one.
 */
private fun Activity.showErrorMessage(error: Throwable) {
    showError(this, (error as? ExtendableIoError)?.errorMessage ?: getString(R.string.error_general))
}
