/*
 * Shows the meta header rows of a BillingHeaderViewModel in a RecyclerView from the inflated
 * layout. setOrderDetailMetaHeader only delegates to bindMetaHeader. That method sets the layout
 * manager and, when items exist, a MetaHeaderAdapter, the same adapter type that
 * OrderMetaHeaderCustomView uses.
 */
package com.ixrozo.android.order.common.widget.billing

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaHeaderAdapter
import lib.mobile.app.feature.billing.presentation.model.BillingHeaderViewModel
import n.j.c.c.ViewUtils

class BillingHeaderCustomView : FrameLayout{
    /**
     * Public and nullable, so callers can reach the list directly and must cope with a layout that
     * lacks this id.
     */
    val recyclerViewMetaHeader: RecyclerView?

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val root = ViewUtils.inflate(
                this,
                R.layout.custom_billing_header_view,
                true
        )

        recyclerViewMetaHeader = root.findViewById(R.id.recycler_view_meta_header)
    }

    private fun bindMetaHeader(viewModel: BillingHeaderViewModel) {
        val layoutManager = LinearLayoutManager(context)
        recyclerViewMetaHeader?.layoutManager = layoutManager
        recyclerViewMetaHeader?.isNestedScrollingEnabled = false
        // When metaHeaderItems is null, the adapter from any earlier call stays in place while the
        // layout manager is still replaced. Disabling nested scrolling above keeps the list from
        // dispatching nested scroll events to a parent.
        viewModel.metaHeaderItems?.let {
            recyclerViewMetaHeader?.adapter = MetaHeaderAdapter(it)
        }
    }

    fun setOrderDetailMetaHeader(viewModel: BillingHeaderViewModel) {
        bindMetaHeader(viewModel)
    }
}
