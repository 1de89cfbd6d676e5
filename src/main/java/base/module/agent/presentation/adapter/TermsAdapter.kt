/*
 * Shows a list of strings as numbered rows, one TextView per row. setItems replaces the whole list
 * and redraws every row, and the number shown is the row's position plus one.
 */
package base.module.agent.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * The terms of an upgrade, numbered.
 */
class TermsAdapter : RecyclerView.Adapter<TermsAdapter.ViewHolder>() {

    private var items: List<String> = emptyList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_upgrade_term, parent, false))

    /**
     * Needs the root of item_upgrade_term to be a TextView; the second term reads "2. " followed
     * by its text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).text = "${position + 1}. ${items[position]}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
