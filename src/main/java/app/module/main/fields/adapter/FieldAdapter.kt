/*
 * Lists form fields, each with a status line, and passes the tapped field to one click callback.
 * setItems swaps the list, and onBindViewHolder picks each status from the field's state.
 */
package app.module.main.fields.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import core.app.main.verification.form.model.AreaItem

/**
 * A document's fields, each with whether it is filled (or why the server refused it); a tap hands
 * the field to the listener.
 */
class FieldAdapter(private var items: List<AreaItem>) : RecyclerView.Adapter<FieldAdapter.ViewHolder>() {

    private var onItemClick: (AreaItem) -> Unit = {}

    fun setItems(items: List<AreaItem>) {
        // Does not notify the adapter, so a notify call has to follow for the change to show.
        this.items = items
    }

    fun setOnItemClick(listener: (AreaItem) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_field, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.label
        // The order matters: a filled field reads as filled even when it has an error, and an
        // error beats required or optional. For example, an empty required field with error "X"
        // shows "X".
        holder.status.text = when {
            item.isFilled -> holder.itemView.context.getString(R.string.label_field_filled)
            !item.error.isNullOrEmpty() -> item.error
            item.isRequired -> holder.itemView.context.getString(R.string.label_field_empty)
            else -> holder.itemView.context.getString(R.string.label_field_optional)
        }
        // The callback field is read at click time, so a later setOnItemClick also reaches rows
        // already bound.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_field_title)
        val status: TextView = view.findViewById(R.id.tv_field_status)
    }
}
