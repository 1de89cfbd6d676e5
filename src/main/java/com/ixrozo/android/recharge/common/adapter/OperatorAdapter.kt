/*
 * Draws product rows for any MetaItem list. RowAdapter picks a title and caption by the item's
 * class and binds them into one shared row layout, or shows a single loading or error row when the
 * state calls for it. OperatorAdapter is the same adapter, with setLoadingState and
 * setRetryCallback forwarding to setState and setRetry.
 */
package com.ixrozo.android.recharge.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.recharge.chipbalance.item.ChipBalanceItem
import com.ixrozo.android.recharge.common.item.OperatorItem
import com.ixrozo.android.recharge.plan.item.PlanItem
import com.ixrozo.common.extension.formatCurrency

/**
 * The rows of a product list (operators, plans, a card): state 1 shows loading instead, 2 an
 * error with a retry button.
 */
open class RowAdapter(private val items: MutableList<MetaItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 shows the rows, 1 a loading row and any other value the error layout; the retry button is
     * wired only for 2.
     */
    private var state = 0
    private var onRetry: () -> Unit = {}

    fun setState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    fun setRetry(action: () -> Unit) {
        onRetry = action
    }

    fun refresh() = setState(0)

    /**
     * Every position has the state as its view type.
     */
    override fun getItemViewType(position: Int) = state

    override fun getItemCount() = if (state == 0) items.size else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_recharge_row
            1 -> R.layout.item_pos_loading
            else -> R.layout.layout_state_error
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (state == 2) view.findViewById<Button>(R.id.btn_state_retry).setOnClickListener { onRetry() }
        if (state != 0) return
        // Cleared first because a recycled row may still carry the listener of the item it showed
        // before.
        view.setOnClickListener(null)
        val (title, caption) = when (val item = items[position]) {
            is OperatorItem -> item.name to "".also { view.setOnClickListener { item.onClick(item.code) } }
            is PlanItem -> item.name to "Rp ${item.price.formatCurrency()}\n${item.status}".also {
                // A plan's caption is its price and status on two lines; unavailable plans stay
                // untappable.
                if (item.available) view.setOnClickListener { item.onClick(item.code) }
            }
            is ChipBalanceItem -> item.cardName to item.subscriptionNumber.orEmpty()
            else -> "" to ""
        }
        view.findViewById<TextView>(R.id.tv_row_title).text = title
        view.findViewById<TextView>(R.id.tv_row_caption).text = caption
    }
}

/**
 * Same adapter; its two methods only forward to setState and setRetry.
 */
class OperatorAdapter(items: ArrayList<MetaItem>) : RowAdapter(items) {

    fun setLoadingState(state: Int) = setState(state)

    fun setRetryCallback(action: () -> Unit) = setRetry(action)
}
