/*
 * Binds PriceItem rows from a private list that clearItems empties and addItems extends; each
 * change redraws the whole list. Each row shows "operator - product" as its title and the price
 * formatted by rupiah.
 */
package app.common.feature.pricelist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.feature.pricelist.model.PriceItem
import com.ixrozo.android.R
import com.ixrozo.android.recharge.shared.presentation.fragment.RechargeStepFragment.Companion.rupiah

/** The rows of a price list. */
class PriceListAdapter(items: List<PriceItem>) : RecyclerView.Adapter<PriceListAdapter.Holder>() {

    /**
     * This is a new mutable copy, so clearing or adding here never changes the list the caller
     * passed in.
     */
    private val items = items.toMutableList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<PriceItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // For example, operator "A" and product "B" give the title "A - B".
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = "${item.operatorName} - ${item.productName}"
        holder.itemView.findViewById<TextView>(R.id.tv_row_caption).text = rupiah(item.price)
    }
}
