/*
 * Shows an order's lines in item_order_list cards from a mutable list of MetaItem rows handed in
 * by the caller. It renders product lines and the payment summary, and leaves any other kind of
 * row blank. setItems and clearItems change only the data, so the caller must call refresh
 * afterwards to redraw.
 */
package com.ixrozo.android.shop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.shop.adapter.summary.PaymentSummaryItem
import com.ixrozo.common.extension.formatCurrency

/** A product of an order: [quantity] [unit] of [name] at [price], with the agent's [note]. */
class OrderProductItem(
    val name: String, val imageUrl: String, val quantity: Int, val unit: String, val price: Double, val totalPrice: Double, val note: String
) : MetaItem

/** An order's rows ([items]): its products, then what they come to ([PaymentSummaryItem]). */
class OrderItemAdapter(private val items: MutableList<MetaItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun clearItems() = items.clear()

    fun setItems(list: List<MetaItem>) {
        /**
         * Passing the adapter's own list would clear it before copying it back, leaving it empty,
         * so that case is skipped.
         */
        if (list === items) return
        items.clear()
        items.addAll(list)
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Example: 2 pcs at 5000 with a note gives "2 pcs × Rp " plus the formatted price, and the
        // note goes on its own line. A summary whose discount amount is 0 drops the Diskon line
        // and shows only the two totals.
        val (title, amount, subtitle) = when (val item = items[position]) {
            is OrderProductItem -> Triple(item.name, rupiah(item.totalPrice),
                "${item.quantity} ${item.unit} × ${rupiah(item.price)}" + item.note.takeIf { it.isNotEmpty() }?.let { "\n$it" }.orEmpty())
            is PaymentSummaryItem -> Triple(item.deliveryFee.first, rupiah(item.deliveryFee.second),
                listOfNotNull(
                    "Total Belanja ${rupiah(item.totalPrice)}",
                    item.discount.takeIf { it.second > 0 }?.let { "Diskon ${it.first} -${rupiah(it.second)}" },
                    "Total ${rupiah(item.grandTotal)}"
                ).joinToString("\n"))
            else -> Triple("", "", "")
        }
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_order_title).text = title
            findViewById<TextView>(R.id.tv_order_amount).text = amount
            findViewById<TextView>(R.id.tv_order_subtitle).text = subtitle
            // The status is always blanked so that a recycled card shows no leftover text.
            findViewById<TextView>(R.id.tv_order_status).text = ""
        }
    }

    private fun rupiah(value: Double) = "Rp ${value.formatCurrency()}"
}
