/*
 * Shows strings as plain, padded, full-width text rows built in code, with no layout file. The
 * listener is read at tap time, so one set after binding still gets the taps. setItems adds to the
 * current list, so clear comes first when the list is replaced.
 */
package com.ixrozo.android.agent.activity

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The store types to choose from; a tap tells the listener which.
 */
class TypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<String>()
    private var listener: ((String) -> Unit)? = null

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(list: List<String>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectionListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(48, 40, 48, 40)
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = items[position]
        (holder.itemView as TextView).run {
            text = type
            // The row's own value is captured when it binds, so a recycled view reports the type
            // it shows now.
            setOnClickListener { listener?.invoke(type) }
        }
    }

    override fun getItemCount() = items.size
}
