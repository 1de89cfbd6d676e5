package com.ixrozo.android.arch.error

import android.app.Activity
import com.ixrozo.android.R

/** Shows [message], or the general error message. */
fun Activity.handleErrorMessage(message: String? = null) = showError(this, message ?: getString(R.string.error_general))
