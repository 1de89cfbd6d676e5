/*
 * Lists the orders to pick one for a problem report, with an optional loading row after the last
 * order. Pages are appended with addItems. Setting footerState redraws the list, and only the
 * value 3 adds the footer row. A tap on an order row passes that order to the ItemClickListener.
 */
package com.ixrozo.android.selfhelp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.selfhelp.activity.bindRow
import com.ixrozo.android.selfhelp.activity.holder
import com.ixrozo.android.selfhelp.entity.OrderItemViewEntity
import com.ixrozo.android.widget.ItemClickListener
import core.common.presentation.status.StatusMapper.getTextRes

/**
 * The orders to report a problem with, and a progress row below them while [footerState] is 3
 * (the next page loading); a tap tells [listener] the order.
 */
class SearchAdapter(private val items: ArrayList<OrderItemViewEntity>, private val listener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any value other than 3 hides the footer, and every assignment redraws the whole list.
     */
    var footerState = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Does not notify, so the old rows stay on screen until the next notifyDataSetChanged, for
     * example from addItems or footerState.
     */
    fun clear() = items.clear()

    fun addItems(list: List<OrderItemViewEntity>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For example, ten orders with footerState 3 give eleven rows.
     */
    override fun getItemCount() = items.size + if (footerState == 3) 1 else 0

    /**
     * Position items.size exists only when the footer is counted.
     */
    override fun getItemViewType(position: Int) = if (position == items.size) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        holder(parent, if (viewType == 0) R.layout.item_selfhelp_article else R.layout.item_pos_loading)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer row has nothing to bind.
        if (position == items.size) return
        val order = items[position]
        val status = holder.itemView.context.getString(order.status.getTextRes())
        // Drops empty parts before joining them, so subtitle "X" and status "Y" give "X · Y", and
        // an empty subtitle leaves only the status.
        bindRow(holder.itemView, order.title, listOf(order.subtitle, status).filter { it.isNotEmpty() }.joinToString(" · ")) {
            listener.onItemClick(order)
        }
    }
}
