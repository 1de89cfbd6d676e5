package lib.ui.common.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates [layout] with this as its parent; with [attach] it is added here and this is returned.
 */
fun ViewGroup.inflateView(@LayoutRes layout: Int, attach: Boolean): View =
    LayoutInflater.from(context).inflate(layout, this, attach)
