/*
 * Base for lists of rows with a title, a subtitle and an amount, which can also show whole-list
 * states. A subclass supplies bind, and callers set the items and a numeric state. getItemCount
 * and getItemViewType derive the positions from both: state 1 is one loading row, 2 is one error
 * row with retry, and 3 is the rows followed by a loading row. Any other state shows the rows, or
 * the empty state when there are none. Several methods are aliases of setState, clear and addAll.
 */
package app.module.pos.debt.presentation.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.common.extension.formatCurrency
import kotlin.math.abs

/**
 * A list of the debt book's rows (a title, a line under it and an amount), that shows its loading
 * (state 1), an error with retry (2), more loading under the rows (3) or its empty state.
 */
abstract class StateAdapter<T>(protected val items: MutableList<T> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var state = 0
    private var emptyState: EmptyStateModel? = null
    private var onRetry: () -> Unit = {}
    private var onClick: (T) -> Unit = {}

    /** The row's texts and its amount: below zero in red, above in green. */
    protected abstract fun bind(item: T): Triple<String, String, Double?>

    fun setEmptyState(model: EmptyStateModel) {
        emptyState = model
    }

    fun setState(state: Int) {
        this.state = state
        // Redraws everything, because a state change can alter the count as well as each
        // position's type.
        notifyDataSetChanged()
    }

    fun setLoadingState(state: Int) = setState(state)

    fun setLoadMoreState(state: Int) = setState(state)

    fun showEmptyState() = setState(0)

    fun setOnRetryListener(action: () -> Unit) {
        onRetry = action
    }

    fun setOnItemClickListener(action: (T) -> Unit) {
        onClick = action
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun clearItems() = clear()

    fun setItems(list: List<T>) = addAll(list)

    fun addItems(list: List<T>) = addAll(list)

    fun addAll(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = when {
        // In state 3 with no items, position 0 is the loading row, not the empty state.
        state == 1 || (state == 3 && position == items.size) -> 1
        state == 2 -> 2
        items.isEmpty() -> 3
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_pos_debt_row
            1 -> R.layout.item_pos_loading
            2 -> R.layout.layout_state_error
            else -> R.layout.layout_pos_state_empty
        }
        // An anonymous holder is enough, since binding looks up the views on itemView each time.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            0 -> {
                val item = items[position]
                val (title, subtitle, amount) = bind(item)
                view.findViewById<TextView>(R.id.tv_row_title).text = title
                view.findViewById<TextView>(R.id.tv_row_subtitle).text = subtitle
                view.findViewById<TextView>(R.id.tv_row_amount).run {
                    text = amount?.let { "Rp " + abs(it).formatCurrency() }.orEmpty()
                    // The color follows the sign while the text shows the absolute value: -15000.0
                    // shows "Rp " and the formatted 15000 in red. A null amount shows no text, in
                    // dark gray.
                    setTextColor(if (amount ?: 0.0 < 0) Color.rgb(198, 40, 40) else if (amount ?: 0.0 > 0) Color.rgb(46, 125, 50) else Color.DKGRAY)
                }
                // Set on every bind, so a recycled view reports the item it now shows.
                view.setOnClickListener { onClick(item) }
            }
            2 -> view.findViewById<Button>(R.id.btn_state_retry).setOnClickListener { onRetry() }
            3 -> emptyState?.let { model ->
                view.findViewById<ImageView>(R.id.iv_state_empty).setImageResource(model.image)
                view.findViewById<TextView>(R.id.tv_state_empty_title).setText(model.title)
                view.findViewById<TextView>(R.id.tv_state_empty_description).setText(model.desc)
                view.findViewById<Button>(R.id.btn_state_empty_action).run {
                    // An action of 0 means there is no button; otherwise it is the string resource
                    // for the button's text.
                    visibility = if (model.action == 0) View.GONE else View.VISIBLE
                    if (model.action != 0) setText(model.action)
                    setOnClickListener { model.onAction() }
                }
            }
        }
    }

    override fun getItemCount() = when {
        // States 1 and 2, and an empty list, each take exactly one position.
        state == 1 || state == 2 || items.isEmpty() -> 1
        // 4 items in state 3 give 5 positions, and index 4 is the loading row.
        state == 3 -> items.size + 1
        else -> items.size
    }
}
