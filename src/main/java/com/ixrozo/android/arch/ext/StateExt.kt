/*
 * Extensions and top-level functions that forward to the extension package's container states and
 * to the error package's handleError. Each state is a tagged child view of the container. Showing
 * a state replaces an earlier view with the same tag. Hiding one does nothing when it is absent.
 */
package com.ixrozo.android.arch.ext

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.RetryState
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.common.error.http.CommonError

/*
 * The container states and failed calls, for callers that name them in this package.
 */

@JvmName("showLoadingStateOf")
fun showLoadingState(group: ViewGroup, @LayoutRes layoutRes: Int) = group.showLoading(layoutRes)

@JvmName("hideLoadingStateOf")
fun hideLoadingState(group: ViewGroup) = group.hideLoading()

@JvmName("showErrorStateOf")
fun showErrorState(group: ViewGroup, block: RetryState.() -> Unit) = group.showError(block)

@JvmName("hideErrorStateOf")
fun hideErrorState(group: ViewGroup) = group.hideError()

fun ViewGroup.showLoadingState(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.hideLoadingState() = hideLoading()

fun ViewGroup.showErrorState(block: RetryState.() -> Unit) = showError(block)

fun ViewGroup.hideErrorState() = hideError()

/**
 * onFailed serves as both handlers, so an unauthorized answer gets the same message and no login.
 * Nothing runs while the activity is finishing.
 */
fun Activity.handle(error: Throwable, onFailed: (Throwable) -> Unit = { showErrorMessage(it) }) =
    com.ixrozo.android.arch.error.handleError(this, error, onFailed, onFailed)

fun Activity.handleError(error: Throwable, onFailed: (Throwable) -> Unit = { showErrorMessage(it) }) = handle(error, onFailed)

/** As [handleError], but the server's CommonError goes to [onCommonError]. */
fun Activity.handleError(error: Throwable, onFailed: (Throwable) -> Unit, onCommonError: (CommonError) -> Unit) =
    handle(error) { if (it is CommonError) onCommonError(it) else onFailed(it) }

/**
 * With null, this shows the general error string.
 */
fun Activity.showMessage(message: String? = null) = showErrorMessage(message)

/** The general error, for a failure that says nothing of its own. */
fun defaultMessage(context: Context): String = context.getString(R.string.error_general)
