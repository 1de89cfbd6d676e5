package com.ixrozo.android.base.presentation

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration as RecyclerViewDivider

/**
 * A line between the rows of a list; [orientation] is the list's (1 = vertical).
 */
class DividerItemDecoration(context: Context, orientation: Int) : RecyclerViewDivider(context, orientation) {

    /** The line drawn as [drawable]. */
    constructor(context: Context, orientation: Int, @DrawableRes drawable: Int) : this(context, orientation) {
        ContextCompat.getDrawable(context, drawable)?.let { setDrawable(it) }
    }
}
