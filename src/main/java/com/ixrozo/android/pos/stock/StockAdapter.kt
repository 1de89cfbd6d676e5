/*
 * Lists items with their name and a line built from their stock and minimum stock. addItems adds
 * records and refreshes, while clearItems empties without refreshing, so a reload clears and then
 * adds.
 */
package com.ixrozo.android.pos.stock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.main.pos.domain.model.PosItemPagination
import com.ixrozo.android.R

/** The items that have run out: name, stock left and the minimum set. */
class StockAdapter : RecyclerView.Adapter<StockAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<PosItemPagination.Item>()

    fun clearItems() = items.clear()

    fun addItems(list: List<PosItemPagination.Item>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_agent_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = item.name
        // The string resource is filled with the stock first and the minimum second, so its
        // placeholders must follow that order.
        holder.itemView.findViewById<TextView>(R.id.tv_row_value).text =
            holder.itemView.context.getString(R.string.label_pos_stock_left, item.stock, item.minimumStock)
    }
}
