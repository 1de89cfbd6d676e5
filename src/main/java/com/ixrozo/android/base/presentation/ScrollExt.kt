package com.ixrozo.android.base.presentation

import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * Runs [onLoadMoreItems] when a scroll down brings the list to its last row.
 */
fun RecyclerView.addOnScrollListener(isLastItem: () -> Boolean, onLoadMoreItems: () -> Unit) =
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && isLastItem()) onLoadMoreItems()
        }
    })

/**
 * Runs [onLoadMore] once, at the first scroll after which [lastItemPredicate] holds; setting it
 * again (after a page came) arms it anew in place of the last one.
 */
fun RecyclerView.setOnLoadMoreListener(lastItemPredicate: () -> Boolean, onLoadMore: () -> Unit) {
    (getTag(R.id.load_more_listener) as? RecyclerView.OnScrollListener)?.let { removeOnScrollListener(it) }
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!lastItemPredicate()) return
            removeOnScrollListener(this)
            setTag(R.id.load_more_listener, null)
            onLoadMore()
        }
    }
    setTag(R.id.load_more_listener, listener)
    addOnScrollListener(listener)
}

fun RecyclerView.attach(condition: () -> Boolean, invoker: () -> Unit) = setOnLoadMoreListener(condition, invoker)
