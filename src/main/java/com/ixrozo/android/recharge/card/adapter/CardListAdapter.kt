/*
 * Maps the adapter's state and card list to one of four view types: 0 for card rows, 1 for the
 * empty message, 2 for progress and 3 for the error message. Views are built in code, and both
 * message rows use one layout of a text over a button, filled by bindMessage. setLoadingState,
 * clearItems and addItems redraw the list themselves, while setEmptyState and setOnRetryListener
 * take effect on the next bind.
 */
package com.ixrozo.android.recharge.card.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.recharge.card.model.CardItem

/**
 * The card rows; while loading (state 1) one progress row, after a failure (state 2) one row with
 * a retry button, and with no cards the empty state's row.
 */
class CardListAdapter(private val items: ArrayList<CardItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 0 is idle, 1 loading, 2 failed.
     */
    private var state = 0
    private var emptyState: EmptyStateModel? = null
    private var onRetry: () -> Unit = {}

    fun setEmptyState(model: EmptyStateModel) {
        emptyState = model
    }

    fun setOnRetryListener(action: () -> Unit) {
        onRetry = action
    }

    fun setLoadingState(state: Int) {
        this.state = state
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<CardItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (state == 0 && items.isNotEmpty()) items.size else 1

    /**
     * State 0 with cards gives type 0; otherwise the type is state + 1. So 0 with no cards gives 1
     * (empty), 1 gives 2 (progress) and 2 gives 3 (error).
     */
    override fun getItemViewType(position: Int) = if (state == 0 && items.isNotEmpty()) 0 else state + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view = when (viewType) {
            0 -> twoLineRow(context)
            2 -> ProgressBar(context)
            else -> LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(48, 48, 48, 48)
                addView(TextView(context).apply { gravity = Gravity.CENTER })
                addView(Button(context))
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val context = view.context
        when (holder.itemViewType) {
            0 -> items[position].let { item -> view.bindTwoLineRow(item.name, item.description) { item.onClick(item.id) } }
            // With no empty state the text is null and the button hidden; an action of 0 means no
            // button.
            1 -> bindMessage(view, emptyState?.let { context.getString(it.title) + "\n" + context.getString(it.desc) },
                emptyState?.takeIf { it.action != 0 }?.let { context.getString(it.action) }) { emptyState?.onAction?.invoke() }
            3 -> bindMessage(view, context.getString(R.string.error_general), context.getString(R.string.try_again)) { onRetry() }
        }
    }

    /**
     * Relies on the child order of the message layout: the text first, the button second.
     */
    private fun bindMessage(view: View, message: String?, button: String?, action: () -> Unit) {
        val row = view as LinearLayout
        (row.getChildAt(0) as TextView).text = message
        (row.getChildAt(1) as Button).run {
            text = button
            // A null label hides the button; the listener is set either way.
            visibility = if (button == null) View.GONE else View.VISIBLE
            setOnClickListener { action() }
        }
    }
}
