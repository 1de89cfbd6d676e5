/*
 * Shows catalogue rows in a RecyclerView, with one extra loading row after the last item only
 * while footerState is 3. addAll appends rows and redraws the list. setFooterState redraws it so
 * that the loading row appears or goes. Which row is which depends on position alone: view type 0
 * is an item and 1 is the loading row. A tap on an item calls onDelete with that row's position
 * and POSItem.
 */
package app.core.main.pos.presentation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.main.pos.presentation.model.organize.POSItem
import com.ixrozo.android.R
import com.ixrozo.common.extension.formatCurrency

/**
 * The catalogue's items, with a loading row at the end while a next page comes ([setFooterState] 3).
 */
class POSOrganizeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<POSItem>()
    /**
     * Only the value 3 adds the loading row; any other value keeps the count at items.size.
     */
    private var footerState = 0

    /**
     * What a tap on an item does.
     */
    var onDelete: (position: Int, item: POSItem) -> Unit = { _, _ -> }

    fun setFooterState(state: Int) {
        footerState = state
        notifyDataSetChanged()
    }

    fun removeAll() = items.clear()

    fun addAll(list: List<POSItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Positions past the last item exist only while footerState is 3, and each such position is
     * the loading row.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_pos_choose else R.layout.item_pos_loading
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind.
        if (position >= items.size) return
        val item = items[position].data
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_item_name).text = item.name
            findViewById<TextView>(R.id.tv_item_price).text = item.price.formatCurrency()
            findViewById<TextView>(R.id.tv_item_stock).text =
                if (item.hasStock) context.getString(R.string.label_item_stock, item.stock, item.unitName) else ""
            setOnClickListener { onDelete(position, items[position]) }
        }
    }

    /**
     * Example: 10 items with footerState 3 give 11 rows, and position 10 is the loading row; with
     * footerState 0 there are 10 rows.
     */
    override fun getItemCount() = items.size + if (footerState == 3) 1 else 0
}
