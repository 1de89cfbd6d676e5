/*
 * Displays a vertical list of billing detail rows in a RecyclerView from the inflated layout. The
 * view is hidden from construction and becomes visible only when setOrderDetailMetaDetail hands it
 * a list, which is given to a BillingDetailAdapter.
 */
package com.ixrozo.android.order.common.widget.billing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.billing.adapter.BillingDetailAdapter
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem
import n.j.c.c.ViewUtils

class BillingDetailCustomView : LinearLayout {

    /**
     * Nullable because findViewById gives null when the layout lacks the id, so every use below
     * goes through a safe call.
     */
    private val metaDetailRecycler: RecyclerView?

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        visibility = View.GONE

        val rootView =
                ViewUtils.inflate(this, R.layout.custom_billing_detail_view, true)

        metaDetailRecycler = rootView.findViewById(R.id.recycler_view_meta_detail)
    }

    fun setOrderDetailMetaDetail(viewModel: List<BillingDetailItem>) {
        // The view is shown even for an empty list. Each call also builds a fresh layout manager
        // and adapter, replacing any earlier ones.
        visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(context)
        metaDetailRecycler?.layoutManager = layoutManager
        metaDetailRecycler?.isNestedScrollingEnabled = false
        metaDetailRecycler?.adapter = BillingDetailAdapter(viewModel)
    }
}
