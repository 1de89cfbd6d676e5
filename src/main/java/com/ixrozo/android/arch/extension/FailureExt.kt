package com.ixrozo.android.arch.extension

import android.app.Activity
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showErrorMessage

/**
 * Sorts a failed call of this screen: [onFailed] gets it (an unauthorized answer too).
 */
fun Activity.process(error: Throwable, onFailed: (Throwable) -> Unit = { showErrorMessage(it) }) =
    com.ixrozo.android.arch.error.handleError(this, error, onFailed, onFailed)

/** Shows [message] in a toast, or the general error message. */
fun Activity.toast(message: String? = null) =
    Toast.makeText(this, message ?: getString(R.string.error_general), Toast.LENGTH_LONG).show()

/** Puts [layoutRes] over this container's content (a loading state). */
fun FrameLayout.show(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun FrameLayout.hide() = hideLoading()

/** Takes the failure state away. */
fun FrameLayout.clear() = hideError()

/** What a failure state says and the retry it offers. */
class FailureState {
    internal var text: String? = null
    internal var action: (() -> Unit)? = null

    fun message(text: String) {
        this.text = text
    }

    fun retry(action: () -> Unit) {
        this.action = action
    }
}

/** Puts a failure message over this container's content, with a retry button when [block] sets one. */
fun FrameLayout.showFailure(block: FailureState.() -> Unit) {
    val state = FailureState().apply(block)
    showError { state.action?.let { action -> onRetry(action) } }
    state.text?.let { text -> findViewById<android.widget.TextView>(R.id.tv_state_error)?.text = text }
}

/**
 * Failed calls for callers that name them as an object.
 */
object ErrorHandler {

    fun handleError(activity: Activity, error: Throwable) = activity.process(error)

    fun handleError(activity: Activity, error: Throwable, rescue: (Throwable) -> Unit) = activity.process(error, rescue)

    fun handle(activity: Activity, error: Throwable, onFailed: (Throwable) -> Unit) = activity.process(error, onFailed)

    /** Shows [message], or the general one; [duration] is the snackbar's. */
    fun showMessage(activity: Activity, message: String? = null, duration: Int = 0) = activity.showMessage(message)

    fun showError(activity: Activity) = activity.showMessage()
}
