package n.j.c.c

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewUtils {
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
