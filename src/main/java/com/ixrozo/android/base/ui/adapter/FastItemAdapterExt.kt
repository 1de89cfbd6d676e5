package com.ixrozo.android.base.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * Shows [items] in place of what the list showed.
 */
fun FastItemAdapter<IItem<out RecyclerView.ViewHolder>>.setItemList(items: List<IItem<out RecyclerView.ViewHolder>>) {
    set(items)
}

/**
 * Shows, in place of the list's items, one row that says why it is empty: an image, a title and a
 * description, set in [block].
 */
fun FastItemAdapter<IItem<out RecyclerView.ViewHolder>>.showEmptyState(block: EmptyStateItem.() -> Unit) {
    set(listOf(EmptyStateItem().apply(block)))
}

/**
 * The row of an empty list.
 */
class EmptyStateItem : AbstractItem<EmptyStateItem.ViewHolder>() {
    @DrawableRes
    private var image = 0
    private var title = ""
    private var description = ""

    fun setImage(@DrawableRes image: Int) {
        this.image = image
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setDescription(description: String) {
        this.description = description
    }

    override val type: Int = R.id.fastadapter_empty_item

    override val layoutRes: Int = R.layout.item_empty_state

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<ImageView>(R.id.iv_empty_image).setImageResource(image)
        holder.itemView.findViewById<TextView>(R.id.tv_empty_title).text = title
        holder.itemView.findViewById<TextView>(R.id.tv_empty_description).text = description
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
