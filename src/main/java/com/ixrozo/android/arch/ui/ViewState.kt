package com.ixrozo.android.arch.ui

import android.app.Activity
import android.view.ViewGroup
import com.ixrozo.android.arch.error.handleError as sortError
import com.ixrozo.common.error.http.CommonError
import com.ixrozo.common.error.http.ExtendableIoError
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.RetryState
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showError as showRetry
import com.ixrozo.android.arch.extension.showLoading

/**
 * The loading list placeholder over this container, or (with false) none.
 */
fun ViewGroup.setLoading(loading: Boolean) =
    if (loading) showLoading(R.layout.layout_loading_default_list) else hideLoading()

/**
 * The error state with its retry action over this container.
 */
fun ViewGroup.show(block: RetryState.() -> Unit) = showError(block)

/**
 * Takes the error state away; a loading state stays.
 */
fun ViewGroup.hide() = hideError()

/** What an error state offers (its retry action). */
typealias ErrorScope = RetryState

/**
 * The error state over this container, with what [configError] sets (a retry action).
 */
fun ViewGroup.showError(configError: (ErrorScope) -> Unit = {}) = showRetry(configError)

/**
 * Sorts a failure of a call made on this activity (see arch.error's handleError): [errorHandler]
 * gets it as an error with the server's message, or the general one.
 */
fun Activity.handleError(error: Throwable, errorHandler: (CommonError) -> Unit) = sortError(error) {
    errorHandler(CommonError((it as? ExtendableIoError)?.errorMessage ?: getString(R.string.error_general)))
}
