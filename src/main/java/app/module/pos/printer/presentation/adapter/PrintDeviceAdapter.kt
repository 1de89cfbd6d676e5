/*
 * Lists paired printers in a RecyclerView, or swaps the whole list for a single loading, error or
 * empty row according to a state number. The view type is chosen from the state first and from the
 * list second. getItemCount returns 1 for every non-list case, so that one row takes its layout
 * from getItemViewType. clearItems and addItems change the list without notifying, so refresh or
 * setState must follow to redraw.
 */
package app.module.pos.printer.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.module.pos.printer.presentation.model.PairedDevice
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel

/**
 * The paired devices to print on; a tap gives the device's address. [setState] 1 shows loading,
 * 2 an error with retry, 0 the devices (or the empty state when there are none).
 */
class PrintDeviceAdapter(
    private val context: Context,
    private val items: MutableList<PairedDevice>,
    private val onClick: (address: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 shows the devices, 1 loading, 2 an error.
     */
    private var state = 0
    /**
     * Stays null until setEmptyState is called; while it is null the empty row is shown just as
     * inflated, with nothing bound to it.
     */
    private var emptyState: EmptyStateModel? = null
    private var onRetry: () -> Unit = {}

    fun setEmptyState(model: EmptyStateModel) {
        emptyState = model
    }

    fun setState(state: Int) {
        this.state = state
        // Every change redraws all rows, because the row count and the view types change together.
        notifyDataSetChanged()
    }

    fun setOnRetryListener(action: () -> Unit) {
        onRetry = action
    }

    /**
     * Does not notify; call refresh after refilling.
     */
    fun clearItems() = items.clear()

    fun addItems(list: List<PairedDevice>) {
        items.addAll(list)
    }

    fun refresh() = setState(0)

    /**
     * Example: state 2 with three devices gives type 2 for the single row; state 0 with no devices
     * gives type 3, the empty layout.
     */
    override fun getItemViewType(position: Int) = when {
        state == 1 -> 1
        state == 2 -> 2
        items.isEmpty() -> 3
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_pos_menu
            1 -> R.layout.item_pos_loading
            2 -> R.layout.layout_state_error
            else -> R.layout.layout_pos_state_empty
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            0 -> {
                val device = items[position]
                (view as TextView).text = context.getString(R.string.label_paired_device, device.name, device.address)
                view.setOnClickListener { onClick(device.address) }
            }
            2 -> view.findViewById<Button>(R.id.btn_state_retry).setOnClickListener { onRetry() }
            3 -> emptyState?.let { model ->
                view.findViewById<ImageView>(R.id.iv_state_empty).setImageResource(model.image)
                view.findViewById<TextView>(R.id.tv_state_empty_title).setText(model.title)
                view.findViewById<TextView>(R.id.tv_state_empty_description).setText(model.desc)
                view.findViewById<Button>(R.id.btn_state_empty_action).run {
                    // An action of 0 means no button: it is hidden, and its listener is still set
                    // but cannot be reached.
                    visibility = if (model.action == 0) View.GONE else View.VISIBLE
                    if (model.action != 0) setText(model.action)
                    setOnClickListener { model.onAction() }
                }
            }
        }
    }

    /**
     * Outside state 0, or with no devices, exactly one row is shown: loading, error or empty.
     */
    override fun getItemCount() = if (state != 0 || items.isEmpty()) 1 else items.size
}
