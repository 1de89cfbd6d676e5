/*
 * Card that combines a meta header list, an order detail section and an invoice detail link from
 * one inflated layout. setMetaHeaderData fills the list through a MetaHeaderAdapter. It uses the
 * billing detail list only to decide whether the order detail section shows, and never binds those
 * items. setTextInvoiceDetailClick makes the invoice text launch an Intent built by the caller.
 */
package com.ixrozo.android.order.common.widget.metaheader

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaHeaderAdapter
import lib.mobile.app.feature.billing.presentation.model.BillingDetailItem
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem
import n.j.c.c.ViewUtils

class OrderMetaHeaderCustomView : CardView {

    private val recyclerView: RecyclerView?

    private val orderDetailLayout: View?

    private val invoiceDetailView: TextView?

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        val root = ViewUtils.inflate(this, R.layout.custom_order_meta_header_view, true)

        recyclerView = root.findViewById(R.id.recycler_view_meta_header)
        orderDetailLayout = root.findViewById(R.id.view_layout_order_detail)
        invoiceDetailView = root.findViewById(R.id.text_invoice_detail)
    }

    /**
     * Each call creates a new layout manager and adapter, so rebinding replaces the rows instead
     * of appending to them.
     */
    private fun setMetaHeaderItems(metaHeaders: List<MetaHeaderItem>) {
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = MetaHeaderAdapter(metaHeaders)
    }

    fun setMetaHeaderData(metaHeader: List<MetaHeaderItem>?, metaDetail: List<BillingDetailItem>?) {
        metaHeader?.let { setMetaHeaderItems(it) }
        // A null or empty list hides the section with GONE, so it takes no space. A list with one
        // or more items shows it.
        orderDetailLayout?.visibility = if (!metaDetail.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    fun setTextInvoiceDetailClick(intent: Intent) {
        invoiceDetailView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The intent is captured when the listener is set and is started from this view's
                // context. A later call replaces the listener.
                context.startActivity(intent)
            }
        })
    }
}
