/*
 * Binds a fixed list of summary rows, each a label and an amount formatted as currency. A row
 * whose key is "discount" gets "-Rp " in front of its amount, and every other row gets "Rp ". The
 * rows are given once in the constructor and never changed.
 */
package modules.core.main.payment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.common.extension.formatCurrency
import modules.core.main.payment.model.SummaryRow

/** The rows of a transfer's sum, a discount with a minus. */
class PaymentTransferItemsAdapter(private val rows: List<SummaryRow>) : RecyclerView.Adapter<PaymentTransferItemsAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_agent_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = row.label
        holder.itemView.findViewById<TextView>(R.id.tv_row_value).text =
            (if (row.key == "discount") "-Rp " else "Rp ") + row.amount.formatCurrency()
    }
}
