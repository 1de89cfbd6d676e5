/*
 * Shows payment rows in item_payment_detail views, taken from a mutable list that callers replace
 * through clearItems and addItems.
 */
package core.shared.feature.order.payment.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.item.MetaItem
import core.shared.feature.order.payment.presentation.item.PaymentDetailItem

/** The rows of an order's payment, label on the left and amount on the right. */
class PaymentItemAdapter(private val items: MutableList<MetaItem>) : RecyclerView.Adapter<PaymentItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_payment_detail_label)
        val value: TextView = view.findViewById(R.id.tv_payment_detail_value)
    }

    /**
     * Neither this nor addItems notifies the adapter, so the caller must call a notify method
     * after changing the list.
     */
    fun clearItems() = items.clear()

    fun addItems(list: List<MetaItem>) = items.addAll(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_detail, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every item must be a PaymentDetailItem; the list is typed MetaItem, and any other kind
        // throws ClassCastException here.
        val item = items[position] as PaymentDetailItem
        holder.label.text = item.label
        holder.value.text = item.value
    }

    override fun getItemCount() = items.size
}
