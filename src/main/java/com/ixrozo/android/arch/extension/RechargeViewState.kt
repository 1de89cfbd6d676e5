package com.ixrozo.android.arch.extension

import android.view.ViewGroup

/** The error state over this container, its retry button as [block] sets it. */
fun ViewGroup.showErrorLayout(block: RetryState.() -> Unit) = showError(block)

fun ViewGroup.hideErrorLayout() = hideError()

fun ViewGroup.showErrorPanel(block: RetryState.() -> Unit) = showError(block)
