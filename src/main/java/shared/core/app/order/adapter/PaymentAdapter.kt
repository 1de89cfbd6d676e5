/*
 * Renders a mixed list of payment rows using one layout. The item's type decides which of the
 * title, text and action views show and what they hold. A title row shows only its title, and the
 * amount row shows a currency text with a link. The instruction row shows numbered steps and an
 * optional help link. The button row shows only the action. clear and setItems change the held
 * list and then redraw everything.
 */
package shared.core.app.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.common.extension.formatCurrency
import shared.core.app.order.adapter.item.AmountItem
import shared.core.app.order.adapter.item.ButtonItem
import shared.core.app.order.adapter.item.InstructionItem
import shared.core.app.order.adapter.item.TitleItem

/** The rows of a payment's confirm screen: titles, the amount, the way with its steps, a button. */
class PaymentAdapter(private val items: MutableList<MetaItem>) : RecyclerView.Adapter<PaymentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_payment_row_title)
        val text: TextView = view.findViewById(R.id.tv_payment_row_text)
        val action: TextView = view.findViewById(R.id.tv_payment_row_action)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(list: List<MetaItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Visibility is set on every bind because holders are reused; otherwise a row could keep
        // views shown by an earlier item of another type.
        holder.text.isVisible = item is AmountItem || item is InstructionItem
        holder.action.isVisible = item !is TitleItem
        // Clears the listener left by whichever item used this holder before, so a row without its
        // own action never runs a previous item's click.
        holder.action.setOnClickListener(null)
        when (item) {
            is TitleItem -> holder.title.text = item.title
            is AmountItem -> {
                holder.title.text = null
                holder.text.text = "Rp " + item.amount.formatCurrency()
                holder.action.text = item.detail
                holder.action.setOnClickListener { item.onClick() }
            }
            is InstructionItem -> {
                holder.title.text = item.title
                // Steps are numbered from 1, one per line.
                holder.text.text = item.instructions.mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n")
                holder.action.text = item.help
                // Overrides the visibility set above: the help link shows only when the first
                // value of details is true.
                holder.action.isVisible = item.details.first
                holder.action.setOnClickListener { item.details.second() }
            }
            is ButtonItem -> {
                holder.title.text = null
                // The button row always shows the same back-to-orders label, whatever item it came
                // from.
                holder.action.setText(R.string.button_back_to_order_list)
                holder.action.setOnClickListener { item.onClick() }
            }
        }
    }

    override fun getItemCount() = items.size
}
