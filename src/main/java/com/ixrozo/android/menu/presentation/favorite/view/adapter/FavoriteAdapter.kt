package com.ixrozo.android.menu.presentation.favorite.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A product that can be a favourite: checked while it is one of the picks. */
class FavoriteItem(val id: String, val name: String, val icon: String?, var isSelected: Boolean) {
    internal var onSelect: (FavoriteItem) -> Unit = {}

    fun onSelect(block: (FavoriteItem) -> Unit) {
        onSelect = block
    }
}

/** A group of products to pick favourites from. */
class FavoriteGroup(val id: String, val title: String, val subtitle: String?, val items: List<FavoriteItem>)

private fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** The picked favourites, in the order they were picked; tapping one takes it away through [onRemove]. */
class FavoriteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<FavoriteItem>()
    var onRemove: (FavoriteItem) -> Unit = {}

    fun setItems(list: MutableList<FavoriteItem>) {
        items.clear()
        items.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(android.R.layout.simple_list_item_1)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.name
        holder.itemView.setOnClickListener { onRemove(item) }
    }

    override fun getItemCount() = items.size
}

/** The groups of products, each product checked while it is picked; tapping one runs its onSelect. */
class SelectedFavoriteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<FavoriteGroup>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val group = items[position]
        (holder.itemView as LinearLayout).run {
            removeAllViews()
            addView((inflate(android.R.layout.simple_list_item_2)).apply {
                findViewById<TextView>(android.R.id.text1).text = group.title
                findViewById<TextView>(android.R.id.text2).text = group.subtitle
            })
            group.items.forEach { item ->
                addView((inflate(android.R.layout.simple_list_item_multiple_choice) as CheckedTextView).apply {
                    text = item.name
                    isChecked = item.isSelected
                    setOnClickListener { item.onSelect(item) }
                })
            }
        }
    }

    override fun getItemCount() = items.size
}
