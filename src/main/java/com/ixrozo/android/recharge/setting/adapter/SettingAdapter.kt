/*
 * Lists Setting rows in a RecyclerView, each a two-line row showing its label over its
 * description. A tap on a row hands the setting's id to that setting's listener. The adapter
 * mutates the list it was given.
 */
package com.ixrozo.android.recharge.setting.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.recharge.card.adapter.bindTwoLineRow
import com.ixrozo.android.recharge.card.adapter.twoLineRow
import com.ixrozo.android.recharge.setting.model.Setting

/** The rows of a detail page's settings, each its label over its value. */
class SettingAdapter(private val items: ArrayList<Setting>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun clearAllContent() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends rather than replaces, so call clearAllContent first or the rows repeat.
     */
    fun settingDetailPage(settings: List<Setting>) {
        items.addAll(settings)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(twoLineRow(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val setting = items[position]
        holder.itemView.bindTwoLineRow(setting.label, setting.description) { setting.listener(setting.id) }
    }
}
