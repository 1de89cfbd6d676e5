/*
 * Lists label-and-value rows, each inflated from item_agent_row and filled from its MetadataItem.
 * Only a row with a callback reacts to taps.
 */
package com.ixrozo.android.base.widget.list.metadata

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/** A label and its value; with a [callback], a tap on the row hands it the value (to copy it). */
class MetadataItem(val label: String, val value: String, val extra: String, val callback: ((String) -> Unit)? = null)

/** Label-and-value rows. */
class MetadataAdapter(private val items: List<MetadataItem>) : RecyclerView.Adapter<MetadataAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_agent_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = item.label
        holder.itemView.findViewById<TextView>(R.id.tv_row_value).text = item.value
        // Sets a listener on every bind, or null when callback is null. A recycled holder
        // therefore never keeps the tap action of the row it showed before.
        holder.itemView.setOnClickListener(item.callback?.let { { _: View -> it(item.value) } })
    }
}
