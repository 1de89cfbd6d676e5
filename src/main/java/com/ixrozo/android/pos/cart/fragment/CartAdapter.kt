/*
 * Lists the cart's lines and hands the tapped line's entity to the decrease, increase or delete
 * callback. The adapter keeps its own list. setItems appends to it and clear empties it, and
 * neither refreshes the view, so a caller replacing the cart clears, sets and then notifies.
 */
package com.ixrozo.android.pos.cart.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.pos.main.entity.POSItemEntity
import com.ixrozo.common.extension.formatCurrency

/**
 * The cart's lines, each with its quantity, minus, plus and delete.
 */
class CartAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<POSItemEntity>()
    /**
     * Each callback does nothing until its setter is called.
     */
    private var onDecrease: (POSItemEntity) -> Unit = {}
    private var onIncrease: (POSItemEntity) -> Unit = {}
    private var onDelete: (POSItemEntity) -> Unit = {}

    /**
     * Returns the adapter's own list rather than a copy, so it reflects later clear and setItems
     * calls.
     */
    fun getItems(): List<POSItemEntity> = items

    fun clear() = items.clear()

    fun setItems(list: List<POSItemEntity>) {
        items.addAll(list)
    }

    fun setOnDecrease(action: (POSItemEntity) -> Unit) {
        onDecrease = action
    }

    fun setOnIncrease(action: (POSItemEntity) -> Unit) {
        onIncrease = action
    }

    fun setOnDelete(action: (POSItemEntity) -> Unit) {
        onDelete = action
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pos_cart, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_cart_name).text = item.name
            findViewById<TextView>(R.id.tv_cart_price).text = item.price.formatCurrency()
            findViewById<TextView>(R.id.tv_cart_quantity).text = item.quantity.toString()
            // The handlers pass the entity bound here, with the quantity it had at bind time,
            // rather than the position.
            findViewById<View>(R.id.tv_cart_decrease).setOnClickListener { onDecrease(item) }
            findViewById<View>(R.id.tv_cart_increase).setOnClickListener { onIncrease(item) }
            findViewById<View>(R.id.iv_cart_delete).setOnClickListener { onDelete(item) }
        }
    }

    override fun getItemCount() = items.size
}
