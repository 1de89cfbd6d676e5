package com.ixrozo.android.arch.e

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes

private const val OVERLAY_TAG = "tutorial_overlay"

/**
 * Shows a tutorial layout over this view group; a tap on it calls [onDismiss].
 */
fun ViewGroup.showTutorialOverlay(@LayoutRes layoutRes: Int, onDismiss: () -> Unit) {
    val overlay = LayoutInflater.from(context).inflate(layoutRes, this, false)
    overlay.tag = OVERLAY_TAG
    overlay.setOnClickListener { onDismiss() }
    addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}

/**
 * Takes the tutorial overlay shown on this view group away.
 */
fun ViewGroup.hide() {
    findViewWithTag<android.view.View>(OVERLAY_TAG)?.let { removeView(it) }
}
