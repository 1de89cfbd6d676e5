/*
 * An object whose methods each forward to one container-state or tutorial-overlay extension, many
 * of them under several names. States are tagged children of the group: showing one replaces any
 * earlier view with the same tag, and hiding one removes it by tag, doing nothing when it is
 * absent.
 */
package com.ixrozo.android.arch.extension

import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.ixrozo.android.R
import com.ixrozo.android.arch.e.hide
import com.ixrozo.android.arch.e.showTutorialOverlay

/**
 * The container states for callers that name them as an object.
 */
object ViewStateUtils {

    fun showLayout(group: ViewGroup, @LayoutRes layoutRes: Int) = group.showLoading(layoutRes)

    fun hideLayout(group: ViewGroup) = group.hideLoading()

    /**
     * Shows (or with false takes away) an error message over the container.
     */
    fun showRetry(group: ViewGroup, show: Boolean) = if (show) group.showError() else group.hideError()

    /**
     * The overlay carries its own tag, so clearState and hide(group) leave it in place; only
     * hideTutorial removes it.
     */
    fun showTutorial(group: ViewGroup, @LayoutRes layoutRes: Int, onDismiss: () -> Unit) =
        group.showTutorialOverlay(layoutRes, onDismiss)

    /**
     * This resolves to the tutorial overlay's hide, since this package's FrameLayout.hide does not
     * accept a plain ViewGroup.
     */
    fun hideTutorial(group: ViewGroup) = group.hide()

    fun showLoading(group: ViewGroup, @LayoutRes layoutRes: Int) = group.showLoading(layoutRes)

    fun hideLoading(group: ViewGroup) = group.hideLoading()

    /**
     * The container's loading state, shown (true) or taken away.
     */
    fun setVisible(group: ViewGroup, visible: Boolean) =
        if (visible) group.showLoading(R.layout.layout_loading_default_list) else group.hideLoading()

    /**
     * The retry button, when shown, removes the error state before it runs its action.
     */
    fun showError(group: ViewGroup, block: RetryState.() -> Unit) = group.showError(block)

    /**
     * Uses a fixed picture, keeps the title visible and shows no button.
     */
    fun showEmpty(group: ViewGroup, title: String, desc: String) =
        group.showEmptyState(R.drawable.il_still_notfoundglobal, title, desc)

    /**
     * Takes away the container's states.
     */
    fun hide(group: ViewGroup) = group.clearState()

    fun clearState(group: ViewGroup) = group.clearState()

    fun dismissLoading(group: ViewGroup) = group.hideLoading()

    fun showEmptyState(group: ViewGroup, @DrawableRes image: Int, title: String, desc: String) = group.showEmptyState(image, title, desc)

    /**
     * A null action hides the button; hideHeader set to true hides the title.
     */
    fun showEmpty(parent: ViewGroup, @DrawableRes drawableRes: Int, title: String, message: String, action: Pair<String, (View) -> Unit>?, hideHeader: Boolean) =
        parent.showEmptyState(drawableRes, title, message, action, hideHeader)

    fun hideError(group: ViewGroup) = group.hideError()

    /** The error state over the container, its retry button as [block] sets it. */
    fun showErrorState(group: ViewGroup, block: RetryState.() -> Unit) = group.showError(block)

    /**
     * Removes only the error state, as clearError and removeLayout do; loading and empty states
     * stay.
     */
    fun clearLayout(group: ViewGroup) = group.hideError()

    fun showLoadingState(group: ViewGroup, @LayoutRes layoutRes: Int) = group.showLoading(layoutRes)

    fun hideLoadingState(group: ViewGroup) = group.hideLoading()

    fun hideErrorState(group: ViewGroup) = group.hideError()

    fun showLoadingLayout(group: ViewGroup, @LayoutRes layoutRes: Int) = group.showLoading(layoutRes)

    fun hideLoadingLayout(group: ViewGroup) = group.hideLoading()

    fun withErrorScope(group: ViewGroup, block: RetryState.() -> Unit) = group.showError(block)

    fun clearError(group: ViewGroup) = group.hideError()

    fun removeLayout(group: ViewGroup) = group.hideError()
}
