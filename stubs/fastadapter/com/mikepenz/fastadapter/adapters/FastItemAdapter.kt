/*
 * Stand-in for FastAdapter's FastItemAdapter (com.mikepenz.fastadapter.adapters), which the served
 * fastadapter 5.3.2 AAR lacks: a FastAdapter with one ItemAdapter of its own, with the members the
 * app calls.
 */
package com.mikepenz.fastadapter.adapters

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

open class FastItemAdapter<Item : IItem<out RecyclerView.ViewHolder>>(val itemAdapter: ItemAdapter<Item> = ItemAdapter()) : FastAdapter<Item>() {

    init {
        addAdapter(0, itemAdapter)
    }

    /** Replaces the items with [items]. */
    fun set(items: List<Item>): FastItemAdapter<Item> = apply { itemAdapter.set(items) }

    fun clear(): FastItemAdapter<Item> = apply { itemAdapter.clear() }

    fun add(item: Item): FastItemAdapter<Item> = apply { itemAdapter.add(item) }

    val adapterItems: List<Item> get() = itemAdapter.adapterItems
}
