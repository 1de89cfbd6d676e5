/*
 * Shows phone choices as two-line rows, title above number, and runs each item's callback on tap.
 * The adapter edits the very list it was given, so changes from clearItems and addItems also show
 * in the caller's list.
 */
package com.ixrozo.android.recharge.list.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.recharge.card.adapter.bindTwoLineRow
import com.ixrozo.android.recharge.card.adapter.twoLineRow
import com.ixrozo.android.recharge.list.item.ChoosePhoneItem

/** The phones to choose from, each its title over its number. */
class ChoosePhoneAdapter(private val items: ArrayList<ChoosePhoneItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun clearItems() {
        // Call this before addItems to replace the list; otherwise new items are appended after
        // the old ones.
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<ChoosePhoneItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(twoLineRow(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.bindTwoLineRow(item.title, item.phoneNumber) { item.onClick() }
    }
}
