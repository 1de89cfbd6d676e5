/*
 * The settings list switches between the menu rows and a single status row. setState picks the
 * mode, clearItems and addItems change the list the adapter was built with, and each change
 * redraws the whole list.
 */
package app.feature.main.user.account.setting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.main.user.account.setting.model.SettingMenuItem
import com.ixrozo.android.R

/**
 * The account settings rows; in state 1 a loading row stands in their place, in state 2 a row
 * that retries.
 */
class SettingAccountAdapter(private val items: MutableList<SettingMenuItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var state = 0
    private var onRetry: () -> Unit = {}

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<SettingMenuItem>) {
        items += list
        notifyDataSetChanged()
    }

    fun setState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    fun setOnRetryClick(block: () -> Unit) {
        onRetry = block
    }

    /**
     * A status state shows one row however many items there are; with 5 items, state 1 gives a
     * count of 1.
     */
    override fun getItemCount() = if (state == 0) items.size else 1

    /**
     * The view type equals the state, so onCreateViewHolder picks the layout straight from it.
     */
    override fun getItemViewType(position: Int) = if (state == 0) 0 else state

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            1 -> R.layout.layout_loading_default_list
            2 -> R.layout.item_setting_retry
            else -> R.layout.item_setting_menu
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (state) {
            // The retry row runs the block set last; before setOnRetryClick is called it does
            // nothing.
            2 -> view.setOnClickListener { onRetry() }
            0 -> {
                // position indexes items directly, which holds because state 0 makes the count
                // items.size.
                val item = items[position]
                view.findViewById<TextView>(R.id.tv_setting_title).text = item.title
                view.findViewById<TextView>(R.id.tv_setting_description).text = item.description
                view.setOnClickListener { item.onClicked() }
            }
        }
    }
}
