package com.ixrozo.android.base.presentation.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's rows by what [offsets] sets for each position, given the row count.
 */
class OffsetItemDecoration(private val offsets: (position: Int, itemCount: Int, outRect: Rect) -> Unit) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        offsets(parent.getChildAdapterPosition(view), state.itemCount, outRect)
    }
}
