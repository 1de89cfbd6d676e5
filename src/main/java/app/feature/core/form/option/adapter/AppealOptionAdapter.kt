/*
 * Shows one question's answers as radio buttons, one per map entry, in the map's iteration order.
 * The checked answer is kept by its key rather than its position, so only one row is checked at a
 * time. A tap stores that key, rebinds every row so the previous answer clears, and then passes
 * the (key, label) pair to the listener.
 */
package app.feature.core.form.option.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * The answers to one question as a radio list; a tap marks the answer and hands on its
 * (key, label) pair.
 */
class AppealOptionAdapter : RecyclerView.Adapter<AppealOptionAdapter.Holder>() {

    class Holder(val radio: RadioButton) : RecyclerView.ViewHolder(radio)

    private var items: List<Pair<String, String>> = emptyList()
    /**
     * Key of the checked answer. It is null until the first tap, so no row starts checked.
     * setItems does not reset it, so a key that is also in the new map stays checked.
     */
    private var selected: String? = null
    private var onDataSelected: (Pair<String, String>) -> Unit = {}

    fun setItems(items: Map<String, String>) {
        this.items = items.toList()
        notifyDataSetChanged()
    }

    fun setOnDataSelected(listener: (Pair<String, String>) -> Unit) {
        onDataSelected = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_appeal_option, parent, false) as RadioButton
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.radio.text = item.second
        holder.radio.isChecked = item.first == selected
        // Every rebind replaces the listener, so it always captures the item now bound at this
        // position.
        holder.radio.setOnClickListener {
            selected = item.first
            notifyDataSetChanged()
            onDataSelected(item)
        }
    }
}
