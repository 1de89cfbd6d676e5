/*
 * Shows one TextView row for each ListItem's name. setItems replaces the whole list and redraws
 * it.
 */
package com.ixrozo.android.directory.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * The services or products that an agent's shop offers, one a row.
 */
internal class ServiceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ListItem(val name: String)

    private val items = ArrayList<ListItem>()

    /**
     * Copies the given items into its own list. Later changes to the caller's list show only after
     * another setItems.
     */
    fun setItems(list: ArrayList<ListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_directory_service, parent, false)) {}

    /**
     * Casts the row's root view to TextView, so item_directory_service must have a TextView as its
     * root.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].name
    }
}
