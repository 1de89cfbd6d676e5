/*
 * Lists the items of an order in a RecyclerView with line dividers and shows the order total.
 * There are two binding paths, one for OrderDetail and one for OrderDetailMeta, and they differ
 * only in the adapter they create. Both share the recycler and the tracked divider decoration, so
 * they can be called repeatedly or one after the other. The getters expose the inner views to
 * callers that adjust them directly.
 */
package com.ixrozo.android.order.common.widget.orderitems

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.order.common.widget.orderitems.adapter.OrderItemsAdapter
import lib.mobile.app.feature.order.presentation.model.OrderDetailMeta
import lib.mobile.app.feature.orderdetail.OrderDetail
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils

class OrderItemsCustomView : LinearLayout {

    private val orderDetailRecycler: RecyclerView
    private val totalPaymentText: TextView
    private val labelTotalText: TextView
    /**
     * Remembers the decoration added by the last bind so the next bind can remove it. RecyclerView
     * keeps every decoration added to it, so without this each rebind would draw another divider
     * between rows.
     */
    private var dividerDecoration: DividerItemDecoration? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        // Must run before the findViewById calls below, because the fields come from this layout.
        ViewUtils.inflate(this, R.layout.layout_order_detail, true)
        orientation = VERTICAL

        orderDetailRecycler = findViewById(R.id.recycler_view_order_detail)
        totalPaymentText = findViewById(R.id.text_view_total_payment)
        labelTotalText = findViewById(R.id.label_total_payment)
    }

    fun bindOrderDetail(orderDetail: OrderDetail) {
        val layoutManager = LinearLayoutManager(context)
        orderDetailRecycler.layoutManager = layoutManager
        orderDetailRecycler.adapter = OrderDetailAdapter(orderDetail.items)
        orderDetailRecycler.isNestedScrollingEnabled = false
        dividerDecoration?.let { orderDetailRecycler.removeItemDecoration(it) }
        dividerDecoration = DividerItemDecoration(
                context,
                LinearLayoutManager.VERTICAL,
                R.drawable.order_items_line_divider
        ).also { orderDetailRecycler.addItemDecoration(it) }

        // Both bind paths write the total into the same text view through CurrencyFormatter.
        // labelTotalText is never changed by this class.
        CurrencyFormatter.setAmount(totalPaymentText, orderDetail.total)
    }

    fun bindOrderDetailMeta(orderDetail: OrderDetailMeta) {
        val layoutManager = LinearLayoutManager(context)
        orderDetailRecycler.layoutManager = layoutManager
        orderDetailRecycler.adapter = OrderItemsAdapter(orderDetail.items)
        orderDetailRecycler.isNestedScrollingEnabled = false
        dividerDecoration?.let { orderDetailRecycler.removeItemDecoration(it) }
        dividerDecoration = DividerItemDecoration(
                context,
                LinearLayoutManager.VERTICAL,
                R.drawable.order_items_line_divider
        ).also { orderDetailRecycler.addItemDecoration(it) }

        CurrencyFormatter.setAmount(totalPaymentText, orderDetail.total)
    }

    /**
     * These getters return the live views, so callers can change them. Any changes to the recycler
     * or the total can be overwritten by the next bind.
     */
    fun getRecyclerView(): RecyclerView = orderDetailRecycler

    fun getTotalOrder(): TextView = totalPaymentText

    fun getLabelTotal(): TextView = labelTotalText
}
