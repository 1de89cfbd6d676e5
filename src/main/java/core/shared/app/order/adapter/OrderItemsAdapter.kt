/*
 * Binds a fixed list of price lines into item_order_meta rows, one per line.
 */
package core.shared.app.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.common.extension.formatCurrency
import core.shared.app.order.model.OrderPriceItem

/** The lines of an order's price: what each is, and its amount in rupiah. */
class OrderItemsAdapter(private val items: List<OrderPriceItem>) : RecyclerView.Adapter<OrderItemsAdapter.Holder>() {

    /**
     * Both text views are looked up once per row view, so binding only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_meta_label)
        val info: TextView = view.findViewById(R.id.tv_meta_info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_meta, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.label.text = item.name
        // A negative price, such as a discount line that OrderDetail builds, gets the minus before
        // the currency: -5000 shows as "-Rp " followed by 5000 formatted.
        holder.info.text = (if (item.price < 0) "-Rp " else "Rp ") + Math.abs(item.price).formatCurrency()
    }

    override fun getItemCount() = items.size
}
