package com.ixrozo.android.base.presentation

import androidx.annotation.DrawableRes
import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A list divider along [orientation]; drawn with [drawableRes] when it is given.
 */
class ItemDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {

    constructor(context: Context, orientation: Int, @DrawableRes drawableRes: Int) : this(context, orientation) {
        androidx.core.content.ContextCompat.getDrawable(context, drawableRes)?.let { setDrawable(it) }
    }
}
