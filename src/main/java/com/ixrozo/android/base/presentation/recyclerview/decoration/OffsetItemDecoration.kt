package com.ixrozo.android.base.presentation.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Room around each row, as [offsets] sets it from the row's position and the rows' count. */
class OffsetItemDecoration(private val offsets: (position: Int, count: Int, outRect: Rect) -> Unit) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        offsets(parent.getChildAdapterPosition(view), state.itemCount, outRect)
}
