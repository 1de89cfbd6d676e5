/*
 * Shows a dialog that can't be cancelled and holds only a progress bar. The dialog is built
 * lazily, at first use. Every setter, property and verb here routes to showLoading.
 */
package com.ixrozo.android.base.presentation

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A progress spinner over the screen, shown while a call runs.
 */
class LoadingDialog(private val activity: Activity) {

    private val dialog by lazy {
        Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
        }
    }

    fun showLoading(show: Boolean) {
        // A show is skipped once the activity is finishing; a hide always dismisses.
        if (show && !activity.isFinishing) dialog.show() else if (!show) dialog.dismiss()
    }

    fun setLoading(loading: Boolean) = showLoading(loading)

    var isLoading: Boolean
        get() = dialog.isShowing
        /**
         * setLoading and setVisible are already declared here, so this setter and the one on
         * isVisible get other JVM names to avoid a clash.
         */
        @JvmName("updateLoading")
        set(value) = showLoading(value)

    fun show(show: Boolean) = showLoading(show)

    fun bindTo(loading: Boolean) = showLoading(loading)

    var isVisible: Boolean
        get() = dialog.isShowing
        @JvmName("updateVisible")
        set(value) = showLoading(value)

    fun setVisible(visible: Boolean) = showLoading(visible)
    fun toggle(show: Boolean) = showLoading(show)

    fun show() = showLoading(true)

    fun dismiss() = showLoading(false)
}
