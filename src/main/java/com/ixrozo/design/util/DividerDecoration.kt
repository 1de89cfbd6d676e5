/*
 * Draws a divider under each list item except the last adapter position. getItemOffsets reserves
 * the gap and onDraw paints the drawable into it, both with the same pixel height.
 */
package com.ixrozo.design.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/** Draws [drawable], [heightDp] dp high, between the items of a vertical list. */
class DividerDecoration(context: Context, heightDp: Int, @DrawableRes drawable: Int) : RecyclerView.ItemDecoration() {

    /**
     * Converts dp to pixels: 2 dp at density 3.0 gives 6 px.
     */
    private val height = (heightDp * context.resources.displayMetrics.density).roundToInt()
    private val divider = ContextCompat.getDrawable(context, drawable)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the last adapter position (itemCount - 1) gets no gap. With 5 items, positions 0 to
        // 3 each get height pixels below them.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount - 1) {
            val top = parent.getChildAt(i).bottom
            // Each divider starts at a child's bottom and spans the list's width inside its
            // padding.
            divider?.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + height)
            divider?.draw(c)
        }
    }
}
