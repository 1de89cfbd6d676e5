/*
 * Lists an item's stock records, or a single empty-state row when there are none. Item count, view
 * type and binding all branch on whether the list is empty, so they must agree. With no records
 * and an empty state set, the count is 1, view type 1 inflates the empty layout, and binding fills
 * its image, title and description. With no empty state, the list shows nothing.
 */
package com.ixrozo.android.pos.organize.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.common.extension.formatCurrency
import com.ixrozo.data.pos.PosApi.StockList.Stock
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/**
 * An item's stock records: date, quantity and cost price; the empty state when there are none.
 */
class StockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Stock>()
    private var emptyState: EmptyStateModel? = null
    private var onItemClick: (Stock) -> Unit = {}

    /**
     * Does not refresh the list, so the empty row appears only on the next notify, such as the one
     * from addItems.
     */
    fun setEmptyState(model: EmptyStateModel) {
        emptyState = model
    }

    /**
     * Empties the list without notifying, so callers follow with addItems, which refreshes.
     */
    fun clearItems() = items.clear()

    fun addItems(list: List<Stock>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(action: (Stock) -> Unit) {
        onItemClick = action
    }

    override fun getItemViewType(position: Int) = if (items.isEmpty()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_pos_choose else R.layout.layout_pos_state_empty
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (items.isEmpty()) {
            emptyState?.let {
                view.findViewById<ImageView>(R.id.iv_state_empty).setImageResource(it.image)
                view.findViewById<TextView>(R.id.tv_state_empty_title).setText(it.title)
                view.findViewById<TextView>(R.id.tv_state_empty_description).setText(it.desc)
            }
            return
        }
        val stock = items[position]
        // createdAt goes through a Joda DateTime and prints as the day, the full Indonesian month
        // name and a four-digit year.
        view.findViewById<TextView>(R.id.tv_item_name).text =
            DateTimeFormat.forPattern("d MMMM yyyy").withLocale(Locale("id", "ID")).print(DateTime(stock.createdAt))
        view.findViewById<TextView>(R.id.tv_item_price).text = view.context.getString(R.string.label_stock_cost, stock.price.formatCurrency())
        view.findViewById<TextView>(R.id.tv_item_stock).text = view.context.getString(R.string.label_stock_quantity, stock.qty.toInt())
        // A tap hands on the whole record bound to this row.
        view.setOnClickListener { onItemClick(stock) }
    }

    override fun getItemCount() = if (items.isEmpty()) (if (emptyState == null) 0 else 1) else items.size
}
