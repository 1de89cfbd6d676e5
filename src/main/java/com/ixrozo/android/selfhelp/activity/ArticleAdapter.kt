/*
 * Holds three RecyclerView adapters for the help center's lists and the helpers they share. Each
 * adapter works out its rows from its list at every count, type or bind call, so changes to that
 * list show once notifyDataSetChanged runs. The holders are bare anonymous ViewHolders from holder
 * and keep no views. bindRow and bindEmpty look the views up on every bind, and bindRow hides an
 * empty subtitle. SearchAdapter also keeps a header title, an empty-state model and a back
 * listener, and which of these rows appear depends on whether the header and the items are empty.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.selfhelp.model.ArticleItem
import com.ixrozo.android.selfhelp.model.CategoryGroup

/**
 * The help center's categories: each group's title as a header, then its options; a tap on an
 * option runs its onClick.
 */
class ArticleAdapter(private val groups: ArrayList<CategoryGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flattens each group into itself followed by its options, and does this again on every read.
     * For example, group A with two options and group B with one give A, a1, a2, B, b1, which is
     * five rows.
     */
    private val rows get() = groups.flatMap { listOf<Any>(it) + it.options }

    /**
     * The list passed in is cleared in place, so the caller's ArrayList empties too.
     */
    fun clearItems() {
        groups.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents of the same list object rather than swapping the reference, so the
     * caller's list changes as well.
     */
    fun setItems(items: List<CategoryGroup>) {
        groups.clear()
        groups.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Counts header rows together with option rows.
     */
    override fun getItemCount() = rows.size

    /**
     * Type 0 is a group header and type 1 is an option. onCreateViewHolder picks the layout from
     * this value.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is CategoryGroup) 0 else 1

    /**
     * The holder keeps no view references, and onBindViewHolder finds the TextViews on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(if (viewType == 0) R.layout.item_selfhelp_header else R.layout.item_selfhelp_article, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header shows only its title. An option passes its subtitle and onClick on to bindRow.
        when (val row = rows[position]) {
            is CategoryGroup -> holder.itemView.findViewById<TextView>(R.id.tv_header).text = row.title
            is com.ixrozo.android.selfhelp.model.ArticleOption -> bindRow(holder.itemView, row.title, row.subtitle, row.onClick)
        }
    }
}

/**
 * A list of articles (a section's questions, an order's problems): a tap runs the item's onClick.
 */
class QuestionAdapter(private val items: MutableList<ArticleItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Clears the list that was passed in and redraws.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Refills the same list object, then redraws everything.
     */
    fun setItems(list: List<ArticleItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * One row per item, with no header and no empty row.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selfhelp_article, parent, false)) {}

    /**
     * The subtitle is always empty here, so bindRow hides tv_subtitle.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        items[position].let { bindRow(holder.itemView, it.title, "", it.onClick) }
}

/**
 * The search's rows: a header (a tap runs the back listener) above the articles; with neither, the
 * empty state.
 */
class SearchAdapter(private val context: Context, private val items: ArrayList<ArticleItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty title means there is no header. Together with an empty item list, it switches the
     * list to the empty state.
     */
    private var header = ""
    private var empty: EmptyStateModel? = null
    private var onBack: View.OnClickListener? = null

    /**
     * Does not notify. The model shows on the next redraw.
     */
    fun setEmptyState(model: EmptyStateModel) {
        empty = model
    }

    /**
     * Also resets the header, so afterwards the list shows the empty state if a model is set, and
     * no rows if not.
     */
    fun clearItems() {
        items.clear()
        header = ""
        notifyDataSetChanged()
    }

    /**
     * Does not notify. Call it before addItems so the redraw there picks up the title.
     */
    fun setHeaderTitle(title: String) {
        header = title
    }

    /**
     * Appends to the current items without clearing them.
     */
    fun addItems(list: List<ArticleItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Stored here and attached to the header view at bind time.
     */
    fun setOnBackClickListener(listener: View.OnClickListener) {
        onBack = listener
    }

    /**
     * True only when the header title and the items are both empty.
     */
    private val isEmpty get() = header.isEmpty() && items.isEmpty()

    /**
     * Empty with a model gives one row, and empty with no model gives none. Otherwise there is a
     * header row plus the items, so a title with three articles gives four rows, and items with no
     * title still get a header row with blank text.
     */
    override fun getItemCount() = if (isEmpty) (if (empty == null) 0 else 1) else items.size + 1

    /**
     * In the empty state the single row is type 2. Otherwise position 0 is the header and the rest
     * are articles.
     */
    override fun getItemViewType(position: Int) = if (isEmpty) 2 else if (position == 0) 0 else 1

    /**
     * The view type is used as an index into this list: 0 is the header, 1 an article and 2 the
     * empty state.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        holder(parent, listOf(R.layout.item_selfhelp_header, R.layout.item_selfhelp_article, R.layout.item_empty_state)[viewType])

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            // Binds the back listener to the header row. A null listener leaves the header with
            // none.
            0 -> view.findViewById<TextView>(R.id.tv_header).run {
                text = header
                setOnClickListener(onBack)
            }
            // Shifts by one because the header takes position 0.
            1 -> items[position - 1].let { bindRow(view, it.title, "", it.onClick) }
            else -> bindEmpty(view, empty)
        }
    }
}

/**
 * Shared with the order adapter in the adapter package. It inflates without attaching, so the
 * RecyclerView can place the view itself.
 */
internal fun holder(parent: ViewGroup, layout: Int): RecyclerView.ViewHolder =
    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

/** Shows [model] (if any) in a row of item_empty_state. */
internal fun bindEmpty(view: View, model: EmptyStateModel?) = model?.let {
    // These calls set resources from the model: image, title and description.
    view.findViewById<ImageView>(R.id.iv_empty_image).setImageResource(it.image)
    view.findViewById<TextView>(R.id.tv_empty_title).setText(it.title)
    view.findViewById<TextView>(R.id.tv_empty_description).setText(it.desc)
}

/**
 * Fills a row of item_selfhelp_article. The click listener is set again on every bind, so a
 * recycled view runs the onClick of the row it shows now.
 */
internal fun bindRow(view: View, title: String, subtitle: String, onClick: () -> Unit) {
    view.findViewById<TextView>(R.id.tv_title).text = title
    view.findViewById<TextView>(R.id.tv_subtitle).apply {
        text = subtitle
        // GONE, not INVISIBLE, so a row with no subtitle does not keep space for it.
        visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
    }
    view.setOnClickListener { onClick() }
}
