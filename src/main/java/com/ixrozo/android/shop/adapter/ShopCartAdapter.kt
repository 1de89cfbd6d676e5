/*
 * Shows the cart as one flat list in which each merchant row is followed by its product rows, all
 * using item_shop_cart. The merchants live in items, which callers read and set. refresh flattens
 * them into rows and must be called after setItems before anything shows. Checkbox and quantity
 * taps change the cart objects in place, redraw the affected rows and recompute the picked total
 * and the select-all flag through totalChanged. Other taps, deletes and note edits are only passed
 * on to the public handlers.
 */
package com.ixrozo.android.shop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.shop.entity.ShopCartItem
import com.ixrozo.android.shop.entity.ShopCartProduct
import com.ixrozo.common.extension.formatCurrency

/**
 * The cart's rows: each merchant, then its lines, each picked or not, with its quantity, note and
 * delete. Every change of a pick or quantity reports the picked lines' total ([onTotalChanged]).
 */
class ShopCartAdapter : RecyclerView.Adapter<ShopCartAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var onNoteClick: (ShopCartProduct) -> Unit = {}
    var onItemClick: (ShopCartProduct) -> Unit = {}
    var onProductDelete: (ShopCartProduct) -> Unit = {}
    var onMerchantDelete: (ShopCartItem) -> Unit = {}
    var onQuantityChanged: (Int) -> Unit = {}
    var onTotalChanged: (Double, Double) -> Unit = { _, _ -> }
    var onSelectAllChanged: (Boolean) -> Unit = {}

    val items = mutableListOf<ShopCartItem>()
    /**
     * Flattened view of items. Example: merchant A with two lines and merchant B with one give [A,
     * a1, a2, B, b1], which is five rows.
     */
    private val rows = mutableListOf<Any>()
    private var shippingFee = 0.0

    fun setItems(list: List<ShopCartItem>) {
        // Copying the adapter's own list into itself would empty it first, so the same list is
        // left as it is. Nothing is redrawn until refresh.
        if (list !== items) {
            items.clear()
            items.addAll(list)
        }
    }

    fun setShippingFee(fee: Double) {
        shippingFee = fee
    }

    /** Forgets the rows shown; [refresh] makes them anew from the items. */
    fun clearSelection() = rows.clear()

    fun refresh() {
        rows.clear()
        items.forEach { item -> rows.add(item); rows.addAll(item.products) }
        notifyDataSetChanged()
        totalChanged()
    }

    fun refreshPosition(position: Int) = notifyItemChanged(position)

    private fun totalChanged() {
        // Only lines of merchants that are not disabled, and that are available and selectable,
        // count toward both the total and select-all.
        val lines = items.filter { !it.isDisabled }.flatMap { it.products }.filter { it.isAvailable && it.isSelectable }
        // Example: a checked line of 10000 × 2 and an unchecked line of 5000 × 1 report the
        // shipping fee and 20000, and select-all is false.
        onTotalChanged(shippingFee, lines.filter { it.isChecked }.sumOf { it.price * it.quantity })
        // With no countable lines this reports false, so select-all is not ticked for a cart with
        // nothing to pick.
        onSelectAllChanged(lines.isNotEmpty() && lines.all { it.isChecked })
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_shop_cart, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        val check = view.findViewById<CheckBox>(R.id.cb_cart_row)
        val title = view.findViewById<TextView>(R.id.tv_cart_title)
        val subtitle = view.findViewById<TextView>(R.id.tv_cart_subtitle)
        val quantity = view.findViewById<View>(R.id.ll_cart_quantity)
        val note = view.findViewById<TextView>(R.id.tv_cart_note)
        // Removes the listener left from this holder's previous row, so that setting isChecked
        // below does not fire it and change another line.
        check.setOnCheckedChangeListener(null)
        when (val row = rows[position]) {
            is ShopCartItem -> {
                title.text = row.name
                subtitle.text = if (row.isDisabled) view.context.getString(R.string.label_shop_out_of_area) else row.location
                check.isEnabled = !row.isDisabled
                check.isChecked = row.isChecked
                quantity.visibility = View.GONE
                note.visibility = View.GONE
                title.setOnClickListener(null)
                check.setOnCheckedChangeListener { _, checked ->
                    row.isChecked = checked
                    // Only lines that can be picked follow the merchant's box. Every row is then
                    // redrawn so the product boxes show the change.
                    row.products.filter { it.isAvailable && it.isSelectable }.forEach { it.isChecked = checked }
                    notifyDataSetChanged()
                    totalChanged()
                }
                view.findViewById<View>(R.id.tv_cart_delete).setOnClickListener { onMerchantDelete(row) }
            }
            is ShopCartProduct -> {
                // Every product row comes from a merchant in items, so this lookup finds one as
                // long as rows were built from the current items.
                val item = items.first { it.merchantId == row.merchantId }
                title.text = row.name
                subtitle.text = if (row.isAvailable) "Rp ${row.price.formatCurrency()}" else view.context.getString(R.string.label_shop_out_of_stock)
                // A line under a disabled merchant cannot be picked even when it is available.
                check.isEnabled = row.isAvailable && row.isSelectable && !item.isDisabled
                check.isChecked = row.isChecked
                quantity.visibility = View.VISIBLE
                note.visibility = View.VISIBLE
                note.text = row.note.ifEmpty { view.context.getString(R.string.label_shop_add_note) }
                view.findViewById<TextView>(R.id.tv_cart_quantity).text = row.quantity.toString()
                title.setOnClickListener { onItemClick(row) }
                note.setOnClickListener { onNoteClick(row) }
                check.setOnCheckedChangeListener { _, checked ->
                    row.isChecked = checked
                    // The merchant's box is ticked while any of its lines is ticked, and only the
                    // merchant's row is redrawn.
                    item.isChecked = item.products.any { it.isChecked }
                    notifyItemChanged(rows.indexOf(item))
                    totalChanged()
                }
                view.findViewById<View>(R.id.tv_cart_minus).setOnClickListener { changeQuantity(row, -1, holder) }
                view.findViewById<View>(R.id.tv_cart_plus).setOnClickListener { changeQuantity(row, 1, holder) }
                view.findViewById<View>(R.id.tv_cart_delete).setOnClickListener { onProductDelete(row) }
            }
        }
    }

    /** At least one, and no more than the stock. */
    private fun changeQuantity(product: ShopCartProduct, by: Int, holder: Holder) {
        // Example: stock 5 at quantity 5 plus one stays 5 and returns early. With stock 0 the
        // range is 1..1, so any press sets the quantity to 1.
        val quantity = (product.quantity + by).coerceIn(1, maxOf(1, product.stock))
        if (quantity == product.quantity) return
        product.quantity = quantity
        // Only reports the holder's current position; redrawing the row is left to the handler,
        // for example through refreshPosition.
        onQuantityChanged(holder.adapterPosition)
        totalChanged()
    }
}
