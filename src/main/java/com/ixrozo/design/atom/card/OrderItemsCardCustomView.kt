/*
 * A vertical card that shows order items in a RecyclerView above a total row with a label, an
 * amount and a click action. The constructor inflates the layout and binds the child views, so
 * every public setter works on views that already exist. Three methods attach an adapter. Each one
 * makes the list visible and removes all earlier decorations before adding new ones. They differ
 * only in how they choose the decorations: the caller's list, a single optional decoration, or a
 * DividerDecoration with the divider drawable.
 */
package com.ixrozo.design.atom.card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.common.extension.formatWithoutCurrencyKey
import com.ixrozo.design.R
import com.ixrozo.design.util.DividerDecoration

class OrderItemsCardCustomView : LinearLayout {

    val recyclerView: RecyclerView
    val textViewTotalOrder: TextView
    val textViewLabelTotal: TextView
    val llTotalView: LinearLayout

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.order_items_card_custom_view, this)
        orientation = VERTICAL

        recyclerView = findViewById(R.id.recycler_view_order_detail)
        textViewTotalOrder = findViewById(R.id.text_view_total_payment)
        textViewLabelTotal = findViewById(R.id.label_total_payment)
        llTotalView = findViewById(R.id.ll_total_view)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Nested scrolling is off, so the list does not scroll on its own inside an enclosing
        // scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
    }

    fun setLabelTotalText(totalText: String) {
        textViewLabelTotal.text = totalText
    }

    fun setTotalActionClick(action: () -> Unit) {
        // Each call replaces the earlier listener on the total row.
        llTotalView.setOnClickListener { action.invoke() }
    }

    fun setTotalOrderText(total: Double) {
        // Formatting of the amount is left to the formatWithoutCurrencyKey extension on the
        // TextView.
        textViewTotalOrder.formatWithoutCurrencyKey(total)
    }

    /**
     * Each call replaces the decorations of an earlier call, so repeated calls do not stack them.
     */
    fun setAdapterAndDecorations(
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        customDecorations: List<RecyclerView.ItemDecoration> = emptyList()
    ) {
        // Made visible on every call, whatever visibility the layout gives the list.
        recyclerView.visibility = VISIBLE
        recyclerView.adapter = adapter
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        // An empty list, including the default, falls back to the divider, so the list never ends
        // up without decorations here.
        if (customDecorations.isNotEmpty()) {
            customDecorations.forEach { decoration ->
                recyclerView.addItemDecoration(decoration)
            }
        } else {
            recyclerView.addItemDecoration(
                DividerDecoration(context, 1, R.drawable.divider)
            )
        }
    }

    /**
     * Same as setAdapterAndDecorations, except that the list is required. An empty list still
     * gives the default divider.
     */
    fun setup(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, decorations: List<RecyclerView.ItemDecoration>) =
        setAdapterAndDecorations(adapter, decorations)

    fun setAdapterWithOptionalDecoration(
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        withDecoration: Boolean = true,
        decoration: RecyclerView.ItemDecoration? = null
    ) {
        recyclerView.visibility = VISIBLE
        recyclerView.adapter = adapter
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        // With withDecoration false the list has no decorations at all. With true and a null
        // decoration, the default divider is used.
        if (withDecoration) {
            val decorationToUse = decoration ?: DividerDecoration(context, 1, R.drawable.divider)
            recyclerView.addItemDecoration(decorationToUse)
        }
    }
}
