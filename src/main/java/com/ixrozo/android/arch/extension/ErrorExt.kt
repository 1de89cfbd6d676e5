package com.ixrozo.android.arch.extension

import android.app.Activity
import com.ixrozo.android.arch.error.showErrorMessage

/**
 * Runs [errorAction] for a failed call, or by default shows the error's message. A rejected
 * session always gets its message shown.
 */
fun Activity.handleError(error: Throwable, errorAction: (Throwable) -> Unit = { showErrorMessage(it) }) {
    com.ixrozo.android.arch.error.handleError(this, error, errorAction) { showErrorMessage(it) }
}
