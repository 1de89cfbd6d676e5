package com.ixrozo.android.arch.extension

import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.ixrozo.android.arch.error.ErrorHandler

/** Puts [layoutRes] over this container's content, as its loading state. */
fun ViewGroup.showLayout(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.hideState() = hideLoading()

/** The content alone again: no loading, error or empty state over it. */
fun ViewGroup.show() = clearState()

fun ViewGroup.showErrorState(errorScope: RetryState.() -> Unit) = showError(errorScope)

/**
 * Sorts a failure of a call made on this activity: a rejected session leads to login, then
 * [onHandled] runs; anything else goes to [onUncaught].
 */
fun Activity.handle(error: Throwable, onUncaught: (Throwable) -> Unit, onHandled: () -> Unit = {}) =
    ErrorHandler.handle(this, error, onUncaught) {
        ErrorHandler.handleUnauthorized(this, it)
        onHandled()
    }
