package com.ixrozo.android.arch.extension

import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Puts [layoutRes] over this container's content while something loads.
 */
fun ViewGroup.showOverlay(@LayoutRes layoutRes: Int) = showLoading(layoutRes)

fun ViewGroup.hideOverlay() = hideLoading()
