/*
 * Lists the shop's products as item_order_list cards, with an optional loading card after them.
 * Products only accumulate: setItems and += append, and only clear empties the list. The loading
 * card depends on state alone: setState(3) adds it and any other value removes it. The count and
 * the view type both come from items.size and state. Taps on a card go to one handler and taps on
 * its buy text go to the other, and each does nothing until set.
 */
package com.ixrozo.android.shop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.shop.model.ProductItem
import com.ixrozo.common.extension.formatCurrency

/**
 * The shop's products as cards: a tap opens one, its action ([onProductAddListener]) too; a last
 * row says more are loading while [setState] is 3.
 */
class ProductAdapter : RecyclerView.Adapter<ProductAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<ProductItem>()
    private var state = 0
    private var onClick: (ProductItem) -> Unit = {}
    private var onAdd: (ProductItem) -> Unit = {}

    /**
     * Each pair of setters writes the same field, so the last one called wins.
     */
    fun setOnProductClickListener(listener: (ProductItem) -> Unit) = onProductClickListener(listener)

    fun setOnProductSelectListener(listener: (ProductItem) -> Unit) = onProductAddListener(listener)

    fun onProductClickListener(listener: (ProductItem) -> Unit) {
        onClick = listener
    }

    fun onProductAddListener(listener: (ProductItem) -> Unit) {
        onAdd = listener
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Adds [products] after those shown. */
    fun setItems(products: List<ProductItem>) {
        items.addAll(products)
        notifyDataSetChanged()
    }

    operator fun plusAssign(products: List<ProductItem>) = setItems(products)

    /** 0 shows the products only, 3 a loading row after them. */
    fun setState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    /**
     * Example: 10 products with state 3 give 11 rows, and the last one is at position 10.
     */
    override fun getItemCount() = items.size + if (state == 3) 1 else 0

    /**
     * Any position past the products is the loading card, which gets item_pos_loading.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 0) R.layout.item_order_list else R.layout.item_pos_loading, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The loading card has no product, so there is nothing to bind.
        val product = items.getOrNull(position) ?: return
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_order_title).text = product.name
            findViewById<TextView>(R.id.tv_order_amount).text = "Rp ${product.price.formatCurrency()}"
            // With stock of 0 or less the card shows the out-of-stock text, while the buy text and
            // its listener are still set below.
            findViewById<TextView>(R.id.tv_order_subtitle).text =
                if (product.stock > 0) context.getString(R.string.label_shop_product_stock, product.stock, product.unit)
                else context.getString(R.string.label_shop_out_of_stock)
            findViewById<TextView>(R.id.tv_order_status).run {
                text = context.getString(R.string.label_shop_product_buy)
                setOnClickListener { onAdd(product) }
            }
            setOnClickListener { onClick(product) }
        }
    }
}
