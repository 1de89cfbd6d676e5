/*
 * Shows a payment total: the view adds the widget_total_payment_detail layout to itself, then
 * exposes its child views. It also has setters for two price strings, the tooltip text, the
 * order-item list adapter, and click callbacks for the total wrapper and the copy text. Both
 * constructors need an AttributeSet, so it is built from XML or with explicit attributes.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.design.R
import n.j.c.c.ViewUtils

class PaymentTotalDetailComponent : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this call comes
     * before the findViewById properties below. If they were moved above it, the non-null lookups
     * would not find their views.
     */
    init {
        ViewUtils.inflateLayout(this, R.layout.widget_total_payment_detail, true)
    }

    //view declaration
    val rvOrderItems: RecyclerView = findViewById(R.id.rv_order_items)
    val ivArrow: ImageView = findViewById(R.id.iv_arrow)
    val tvPriceFirst: TextView = findViewById(R.id.tv_price_first)
    val tvPriceLast: TextView = findViewById(R.id.tv_price_last)
    val tvCopy: TextView = findViewById(R.id.tv_copy)
    val flExpandLayout: View = findViewById(R.id.fl_total_wrapper)
    val clOrderItems: ConstraintLayout = findViewById(R.id.cl_order_items)
    val tvTooltip: TextView = findViewById(R.id.tv_tooltip)

    var onExpandDetailListener: (() -> Unit)? = null

    /**
     * Each call replaces any click listener set earlier on the wrapper view.
     */
    fun setOnExpandLayoutClickListener(onClick: () -> Unit) {
        flExpandLayout.setOnClickListener {
            onClick()
        }
    }

    fun setPrices(initialNominal: String, uniqueNominal: String) {
        tvPriceFirst.text = initialNominal
        tvPriceLast.text = uniqueNominal
    }

    fun setOnClickCopyBankNo(onClick: () -> Unit) {
        tvCopy.setOnClickListener {
            onClick()
        }
    }

    /**
     * Sets a new vertical LinearLayoutManager on every call and turns off nested scrolling, so the
     * list does not scroll on its own inside a scrolling parent.
     */
    fun <VH : RecyclerView.ViewHolder> setOrderItemsAdapter(recyclerViewAdapter: RecyclerView.Adapter<VH>) {
        rvOrderItems.apply {
            adapter = recyclerViewAdapter
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
        }
    }

    fun setTooltipDescription(tooltipDescription: String) {
        tvTooltip.text = tooltipDescription
    }
}
