/*
 * Shows PPOB products as one flat list in which each section is followed by its products, or a
 * single loading or error row. The state picks the view type before the rows do, and the count
 * drops to 1 outside state 0. clearItems and addSections don't notify, so a setState call must
 * follow to redraw. A product row's tag is the item that CustomDialogBuilder reads back when the
 * row is tapped.
 */
package app.modules.pos.product.list.ui.ppob.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobCategoryItem
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobProductItem
import com.ixrozo.android.R

/**
 * The PPOB products by section; [setState] 1 shows loading, 2 an error with retry. A product's
 * row carries its item as its tag.
 */
class PpobProductAdapter(private val rows: MutableList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 shows the rows, 1 loading, 2 an error.
     */
    private var state = 0
    private var onRetry: () -> Unit = {}

    fun clearItems() = rows.clear()

    fun addSections(sections: List<PpobCategoryItem>) {
        // Example: two sections of three products each give eight rows, in order section, 3
        // products, section, 3 products.
        sections.forEach { rows += it; rows.addAll(it.operators) }
    }

    fun setState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    fun setOnRetryClick(action: () -> Unit) {
        onRetry = action
    }

    /**
     * State 1 maps to type 2 and state 2 to type 3, past the row types 0 and 1.
     */
    override fun getItemViewType(position: Int) = if (state != 0) state + 1 else if (rows[position] is PpobCategoryItem) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_pos_ppob_section
            1 -> R.layout.item_pos_choose
            2 -> R.layout.item_pos_loading
            else -> R.layout.layout_state_error
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Outside state 0 there is no row to bind, so only the error row's retry button is wired.
        when (val row = if (state == 0) rows[position] else null) {
            is PpobCategoryItem -> {
                view.findViewById<TextView>(R.id.tv_section_title).run {
                    text = row.title
                    setCompoundDrawablesWithIntrinsicBounds(row.productIcon, 0, 0, 0)
                }
                view.findViewById<TextView>(R.id.tv_section_description).text = row.description
            }
            is PpobProductItem -> {
                view.findViewById<TextView>(R.id.tv_item_name).text = row.productName
                view.findViewById<TextView>(R.id.tv_item_price).text = row.description
                // The tag and listener are reset on every bind, so a recycled row never keeps
                // another product's.
                view.tag = row
                view.setOnClickListener { row.onClick(it) }
            }
            else -> if (state == 2) view.findViewById<Button>(R.id.btn_state_retry).setOnClickListener { onRetry() }
        }
    }

    override fun getItemCount() = if (state != 0) 1 else rows.size
}
