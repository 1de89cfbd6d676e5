package lib.android.core.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates [layoutRes] into this view group, attached to it when [attachToRoot] is true.
 */
fun ViewGroup.inflateLayout(@LayoutRes layoutRes: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
