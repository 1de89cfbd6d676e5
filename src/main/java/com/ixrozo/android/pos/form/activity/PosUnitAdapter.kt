/*
 * Shows a list of names as tappable text rows and hands the tapped name to the click callback.
 */
package com.ixrozo.android.pos.form.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * The names suggested for what is typed into the item form's name.
 */
class PosUnitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<String> = emptyList()
    private var onItemClick: (String) -> Unit = {}

    /**
     * Replaces the list without refreshing, so the caller must notify.
     */
    fun setItems(list: List<String>) {
        items = list
    }

    fun setOnItemClickListener(action: (String) -> Unit) {
        onItemClick = action
    }

    /**
     * Inflates with the context given to the constructor rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pos_menu, parent, false)) {}

    /**
     * The cast needs the root of the item layout to be a TextView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position]
        holder.itemView.setOnClickListener { onItemClick(items[position]) }
    }

    override fun getItemCount() = items.size
}
