package com.ixrozo.android.base.presentation

import androidx.recyclerview.widget.RecyclerView

/**
 * Runs [onLoadMoreItems] when a scroll down brings the list to its last row.
 */
fun RecyclerView.addOnScrollListener(isLastItem: () -> Boolean, onLoadMoreItems: () -> Unit) =
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && isLastItem()) onLoadMoreItems()
        }
    })
