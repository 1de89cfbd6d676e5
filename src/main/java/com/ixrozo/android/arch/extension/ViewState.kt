package com.ixrozo.android.arch.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.ixrozo.android.R

private const val LOADING_TAG = "state_loading"
private const val ERROR_TAG = "state_error"
private const val EMPTY_TAG = "state_empty"

/**
 * What an error state offers: the action its retry button runs.
 */
class RetryState {
    internal var action: (() -> Unit)? = null
    internal var message: String? = null

    /**
     * Says [text] instead of the general error.
     */
    fun message(text: String) {
        message = text
    }

    /** Says [text] as the error's heading, before a [description]. */
    fun title(text: String) = message(text)

    fun description(text: String) = message(listOfNotNull(message, text).joinToString("\n"))

    var retryAction: (() -> Unit)?
        get() = action
        set(value) {
            action = value
        }

    internal var actionText: String? = null

    fun onRetry(action: () -> Unit) {
        this.action = action
    }

    fun setAction(action: () -> Unit) = onRetry(action)

    fun retry(action: () -> Unit) = onRetry(action)

    fun action(action: () -> Unit) = onRetry(action)

    fun onAction(action: () -> Unit) = onRetry(action)

    fun withRetry(action: () -> Unit) = onRetry(action)

    fun setActionText(text: String) {
        actionText = text
    }

    fun setRetry(action: () -> Unit) = onRetry(action)

    fun tryAgain(action: () -> Unit) = onRetry(action)

    fun errorAction(action: () -> Unit) = onRetry(action)

    fun errorTitle(text: String) = message(text)

    fun labelButtonTo(text: String) = setActionText(text)
}

/**
 * Puts [layoutRes] over this container's content as its loading state.
 */
fun ViewGroup.showLoading(@LayoutRes layoutRes: Int) {
    showState(LOADING_TAG, layoutRes)
}

fun ViewGroup.hideLoading() {
    removeState(LOADING_TAG)
}

/**
 * Puts an error message over this container's content, with a retry button when [block] sets
 * onRetry; the button takes the error away and runs it.
 */
fun ViewGroup.showError(block: RetryState.() -> Unit = {}) {
    val state = RetryState().apply(block)
    val retry = state.action
    val view = showState(ERROR_TAG, R.layout.layout_state_error)
    state.message?.let { view.findViewById<TextView>(R.id.tv_state_error).text = it }
    view.findViewById<Button>(R.id.btn_state_retry).run {
        state.actionText?.let { text = it }
        visibility = if (retry == null) View.GONE else View.VISIBLE
        setOnClickListener {
            hideError()
            retry?.invoke()
        }
    }
}

fun ViewGroup.hideError() {
    removeState(ERROR_TAG)
}

/**
 * Puts a picture with a title and a description over this container's content, for a list with
 * nothing in it, and a button when [button] is given.
 */
fun ViewGroup.showEmptyState(
    @DrawableRes image: Int, title: String, description: String, button: Pair<String, (View) -> Unit>? = null, hideHeader: Boolean = false
) {
    showState(EMPTY_TAG, R.layout.layout_state_empty).run {
        findViewById<ImageView>(R.id.iv_state_empty).setImageResource(image)
        findViewById<TextView>(R.id.tv_state_empty_title).run {
            text = title
            visibility = if (hideHeader) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_state_empty_description).text = description
        findViewById<Button>(R.id.btn_state_empty).run {
            visibility = if (button == null) View.GONE else View.VISIBLE
            text = button?.first
            setOnClickListener { button?.second?.invoke(it) }
        }
    }
}

fun ViewGroup.hideEmptyState() {
    removeState(EMPTY_TAG)
}

/**
 * Takes away whatever loading, error or empty state lies over this container's content.
 */
fun ViewGroup.clearState() {
    listOf(LOADING_TAG, ERROR_TAG, EMPTY_TAG).forEach { removeState(it) }
}

private fun ViewGroup.showState(tag: String, @LayoutRes layoutRes: Int): View {
    removeState(tag)
    val state = LayoutInflater.from(context).inflate(layoutRes, this, false)
    state.tag = tag
    // above the content, buttons with elevation included, and taking its touches
    state.elevation = 100f
    state.isClickable = true
    addView(state, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    return state
}

private fun ViewGroup.removeState(tag: String) {
    findViewWithTag<View>(tag)?.let { removeView(it) }
}
