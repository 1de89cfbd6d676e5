package com.ixrozo.android.arch.extension

import android.app.Activity
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showErrorMessage

/**
 * Runs [errorAction] for a failed call, or by default shows the error's message. A rejected
 * session always gets its message shown.
 */
fun Activity.handleError(error: Throwable, errorAction: (Throwable) -> Unit = { showErrorMessage(it) }) {
    com.ixrozo.android.arch.error.handleError(this, error, errorAction) { showErrorMessage(it) }
}

/**
 * Shows [message], or the general error message.
 */
fun Activity.showMessage(message: String? = null) {
    com.ixrozo.android.arch.error.showError(this, message ?: getString(R.string.error_general))
}

fun Activity.showError(message: String? = null) = showMessage(message)

/** Shows what the server said of the first of [fields]. */
fun Activity.showMessage(fields: List<com.ixrozo.common.error.http.FieldError>) = showMessage(fields.firstOrNull()?.message)
