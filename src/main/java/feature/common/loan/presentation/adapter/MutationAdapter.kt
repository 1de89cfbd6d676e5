/*
 * Keeps a list in memory and binds it into item_loan_row views, putting each MutationItem's title
 * and value into its two text views. clear and setItems change that list, and each then redraws
 * every row.
 */
package feature.common.loan.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import feature.common.loan.domain.model.MutationItem

/**
 * The details of one credit mutation, a label and its value a row.
 */
class MutationAdapter : RecyclerView.Adapter<MutationAdapter.ViewHolder>() {

    private val items = mutableListOf<MutationItem>()

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends to what is already held. Call clear first to replace the rows instead of adding to
     * them.
     */
    fun setItems(list: List<MutationItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loan_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both text views are looked up on every bind, because the holder keeps no references to
        // them.
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = items[position].title
        holder.itemView.findViewById<TextView>(R.id.tv_value).text = items[position].value
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
