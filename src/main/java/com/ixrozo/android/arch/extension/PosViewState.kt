package com.ixrozo.android.arch.extension

import android.app.Activity
import android.app.AlertDialog
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showError

/**
 * Takes every state (loading, error, empty) away from over the content.
 */
fun ViewGroup.showContent() = clearState()

fun ViewGroup.clearEmpty() = clearState()

fun ViewGroup.showDefaultLoading(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.showLoadingState(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.hideLoadingState() = hideLoading()

fun ViewGroup.showLoadingLayout(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.hideLoadingLayout() = hideLoading()

/**
 * Takes the loading state away.
 */
fun ViewGroup.hideView() = hideLoading()

fun ViewGroup.showErrorView(block: RetryState.() -> Unit) = showError(block)

fun ViewGroup.hideErrorView() = hideError()

fun Activity.handleErrorMessage(message: String = getString(R.string.error_general)) = showError(this, message)

/**
 * Tells in a dialog that something went wrong.
 */
fun Activity.showErrorDialog(message: String = getString(R.string.error_general)) {
    AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}
