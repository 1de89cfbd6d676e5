package com.ixrozo.android.base.presentation.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's rows as [offsets] sets them, given a row's position and the number of rows.
 */
class ItemOffsetDecoration(private val offsets: (position: Int, itemCount: Int, rect: Rect) -> Unit) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        offsets(parent.getChildAdapterPosition(view), state.itemCount, outRect)
    }
}
