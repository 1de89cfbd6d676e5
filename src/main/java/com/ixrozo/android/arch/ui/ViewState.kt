package com.ixrozo.android.arch.ui

import android.view.ViewGroup
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.RetryState
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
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
