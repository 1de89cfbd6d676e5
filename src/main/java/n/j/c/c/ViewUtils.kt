package n.j.c.c

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewUtils {

    /** Runs [action] on a click of [view]. */
    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    fun dpToPx(dp: Int, context: android.content.Context): Int = core.modules.common.ext.dpToPx(dp, context)

    /**
     * Inflates [layout] with [parent] as its root; with [attach] the views are added to [parent]
     * and [parent] is returned, else the layout's own root.
     */
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attach: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, attach)

    /** The same as [inflate], under the name some views call. */
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun inflateLayout(parent: ViewGroup, @LayoutRes layout: Int, attach: Boolean): View =
        inflate(parent, layout, attach)

    /** The same as [inflate], under the name the buttons call. */
    fun inflateInto(parent: ViewGroup, @LayoutRes layout: Int, attach: Boolean): View = inflate(parent, layout, attach)

    fun visible(view: View) = show(view)

    fun gone(view: View) = hide(view)
}
