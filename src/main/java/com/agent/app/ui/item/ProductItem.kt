/*
 * A FastAdapter row for one product, with its name as the title and a "›" mark as the value. The
 * type id tells the adapter which rows share this layout and view holder.
 */
package com.agent.app.ui.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * A product of the agent's shop in a list: its name.
 */
class ProductItem(val productId: Int, val productName: String) : AbstractItem<ProductItem.ViewHolder>() {

    override val type: Int = R.id.fastadapter_product_item

    override val layoutRes: Int = R.layout.item_agent_row

    override fun getViewHolder(v: View) = ViewHolder(v)

    /**
     * The base item's binding runs first, then the two texts are set on the row's views.
     */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = productName
        holder.itemView.findViewById<TextView>(R.id.tv_row_value).text = "›"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
