package com.ixrozo.android.arch.extension

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.ixrozo.android.R
import com.ixrozo.design.component.snackbar.SnackbarAction
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Shows [message] (or the general error) in a snackbar, over [anchor] or the screen.
 */
fun Activity.showSnackbar(message: String? = null, anchor: View? = null) =
    Snackbar.make(anchor ?: findViewById(android.R.id.content), message ?: getString(R.string.error_general), Snackbar.LENGTH_LONG).show()

fun Activity.showMessage(message: String, anchor: View?) = showSnackbar(message, anchor)

/** Shows [message] (or the general error) for [duration] (-2: until dismissed). */
fun Activity.showMessage(message: String?, duration: Int = Snackbar.LENGTH_LONG) = showSnackbar(this, message, duration)

/**
 * Shows [message] (or the general error) for [duration] (-2: until dismissed), with [action]'s button.
 */
fun showSnackbar(activity: Activity, message: String? = null, duration: Int = Snackbar.LENGTH_LONG, action: SnackbarAction? = null) =
    Snackbar.make(activity.findViewById(android.R.id.content), message ?: activity.getString(R.string.error_general), duration).apply {
        action?.let { setAction(it.label) { _ -> it.action() } }
    }.show()

/**
 * Sorts a failure of a call made on [activity], as [handleError] does.
 */
fun handleBy(activity: Activity, error: Throwable, onFailed: ((Throwable) -> Unit)? = null) =
    if (onFailed == null) activity.handleError(error) else activity.handleError(error, onFailed)

fun ViewGroup.errorScreen(block: RetryState.() -> Unit) = showError(block)

fun ViewGroup.removeErrorScreen() = hideError()

fun Disposable.addTo(disposables: CompositeDisposable) = disposables.add(this)
