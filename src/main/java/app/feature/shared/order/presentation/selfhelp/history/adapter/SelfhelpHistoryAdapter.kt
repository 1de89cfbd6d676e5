/*
 * Shows the agent's past orders as a paging list. PagingAdapter holds the rows, an optional empty
 * state and a load-more state, and from these it works out how many positions there are and which
 * of three layouts each one uses. SelfhelpHistoryAdapter fills an article row from an order and
 * reports taps through OnOrderSelectedListener. Callers add pages with addAll and switch the
 * progress row with setLoadMoreState.
 */
package app.feature.shared.order.presentation.selfhelp.history.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.selfhelp.activity.bindEmpty
import com.ixrozo.android.selfhelp.activity.bindRow
import com.ixrozo.android.selfhelp.activity.holder
import core.common.presentation.status.StatusMapper.getTextRes
import shared.app.order.data.model.OrderList

interface OnOrderSelectedListener {
    fun onOrderSelected(orderId: String)
}

/**
 * A list that grows page by page: its items, a progress row below them while the next page loads
 * (load-more state 3), and the empty state when it holds nothing.
 */
abstract class PagingAdapter(protected val context: Context, val items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var empty: EmptyStateModel? = null
    private var loadMoreState = 0

    fun setEmptyState(model: EmptyStateModel) {
        empty = model
    }

    fun clear() {
        // Does not redraw by itself; the list is redrawn on the next addAll or setLoadMoreState.
        items.clear()
    }

    fun addAll(list: List<Any>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setLoadMoreState(state: Int) {
        loadMoreState = state
        notifyDataSetChanged()
    }

    abstract fun bindItem(view: View, item: Any)

    /**
     * With no items there is one empty-state row, or none if no model was set. Otherwise one extra
     * row follows the items, and only in state 3: 5 items in state 3 give 6 positions.
     */
    override fun getItemCount() = if (items.isEmpty()) (if (empty == null) 0 else 1) else items.size + (if (loadMoreState == 3) 1 else 0)

    /**
     * The type indexes the layout list in onCreateViewHolder: 0 is an article, 1 is progress, 2 is
     * the empty state. Position items.size exists only in state 3.
     */
    override fun getItemViewType(position: Int) = when {
        items.isEmpty() -> 2
        position == items.size -> 1
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        holder(parent, listOf(R.layout.item_selfhelp_article, R.layout.item_pos_loading, R.layout.item_empty_state)[viewType])

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> bindItem(holder.itemView, items[position])
            2 -> bindEmpty(holder.itemView, empty)
        }
    }
}

/**
 * The agent's recent orders: product, customer and status; a tap tells [listener] the order.
 */
class SelfhelpHistoryAdapter(context: Context, items: ArrayList<Any>, private val listener: OnOrderSelectedListener) :
    PagingAdapter(context, items) {

    override fun bindItem(view: View, item: Any) {
        val order = item as OrderList.Order
        // listOfNotNull drops a null customer number, leaving just the status text; otherwise the
        // subtitle reads "<number> · <status>".
        val subtitle = listOfNotNull(order.customerNumber, context.getString(order.status.getTextRes())).joinToString(" · ")
        bindRow(view, order.productName, subtitle) { listener.onOrderSelected(order.id) }
    }
}
