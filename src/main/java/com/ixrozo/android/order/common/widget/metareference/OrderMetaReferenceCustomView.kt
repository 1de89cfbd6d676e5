/*
 * RecyclerView subclass that lists meta reference items through a MetaReferenceAdapter. It is
 * hidden from construction. setOrderDetailMetaReference sets only the layout manager and the
 * adapter and does not change visibility.
 */
package com.ixrozo.android.order.common.widget.metareference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.order.common.widget.metareference.adapter.MetaReferenceAdapter
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

class OrderMetaReferenceCustomView : RecyclerView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        visibility = View.GONE
    }

    fun setOrderDetailMetaReference(metaReference: List<MetaHeaderItem>?) {
        layoutManager = LinearLayoutManager(context)
        // A null list keeps whatever adapter was set before, while the layout manager is still
        // replaced.
        metaReference?.let {
            adapter = MetaReferenceAdapter(it)
        }
    }
}
