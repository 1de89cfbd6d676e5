/*
 * Keeps the services in its own list and shows each one as a full-width check box built in code.
 * Ticking a box writes the new state into that item itself, so items() gives back the current
 * choices, ready to save. setItems adds to the list, so clear goes first when the list is
 * replaced.
 */
package com.ixrozo.android.agent.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.agent.entity.StoreProductsViewEntity

/**
 * The shop's services, each a check box; checking or unchecking one tells the listener.
 */
class ProductsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<StoreProductsViewEntity>()
    private var listener: ((StoreProductsViewEntity) -> Unit)? = null

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(list: List<StoreProductsViewEntity>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun items(): List<StoreProductsViewEntity> = items

    fun setSelectionListener(listener: (StoreProductsViewEntity) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(CheckBox(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 32, 32, 32)
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as CheckBox).run {
            // The old listener is removed before isChecked is set. Otherwise, rebinding a recycled
            // box would fire it for the item the box showed before and report a change nobody
            // made.
            setOnCheckedChangeListener(null)
            text = item.name
            isChecked = item.isChecked
            setOnCheckedChangeListener { _, checked ->
                item.isChecked = checked
                listener?.invoke(item)
            }
        }
    }

    override fun getItemCount() = items.size
}
