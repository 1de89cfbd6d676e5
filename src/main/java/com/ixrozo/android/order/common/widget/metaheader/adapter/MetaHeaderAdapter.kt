/*
 * Shows label and value pairs in a RecyclerView, one item_order_meta row each. MetaRowAdapter
 * holds the pairs and does all the inflating and binding, and each subclass only maps its own item
 * type into pairs.
 */
package com.ixrozo.android.order.common.widget.metaheader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** Rows of a label and its value, as an order's header, reference, items and bill show them. */
open class MetaRowAdapter(private val rows: List<Pair<String, String>>) : RecyclerView.Adapter<MetaRowAdapter.Holder>() {

    /**
     * Looks up both text views once per inflated row, so binding only has to set text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_meta_label)
        val info: TextView = view.findViewById(R.id.tv_meta_info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_meta, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = rows[position].first
        holder.info.text = rows[position].second
    }

    override fun getItemCount() = rows.size
}

/**
 * Maps each item to its label and info in list order, so row n shows item n.
 */
class MetaHeaderAdapter(items: List<MetaHeaderItem>) : MetaRowAdapter(items.map { it.label to it.info })
