/*
 * Lists the KYC data the provider holds, choosing for each item between a text row and a map row.
 * An item with a latitude gets a MapView built in code and bound by LoanMapViewHolder; any other
 * item inflates a title and value row. ListAdapter diffs each new list with Diff.
 */
package app.modules.loan.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.core.loan.model.KycData
import app.modules.loan.ui.viewholder.LoanMapViewHolder
import com.google.android.gms.maps.MapView
import com.ixrozo.android.R

/**
 * What the provider knows of the agent, a label and its value a row; a place shows on a map.
 */
class LoanConfirmationAdapter : ListAdapter<KycData, RecyclerView.ViewHolder>(Diff) {

    /**
     * Only latitude decides the type; an item with a longitude but no latitude shows as text.
     */
    override fun getItemViewType(position: Int) = if (getItem(position).latitude != null) MAP else TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == MAP) {
            LoanMapViewHolder(MapView(parent.context, LoanMapViewHolder.options()).apply {
                // The MapView has no layout file, so its full width and fixed height are set here.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.resources.getDimensionPixelSize(R.dimen.loan_map_height))
            })
        } else {
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loan_row, parent, false)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is LoanMapViewHolder) {
            holder.bind(item)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            holder.itemView.findViewById<TextView>(R.id.tv_value).text = item.value
        }
    }

    private object Diff : DiffUtil.ItemCallback<KycData>() {
        /**
         * Items with the same title count as the same row, so two entries sharing a title are
         * treated as one item that moved or changed.
         */
        override fun areItemsTheSame(oldItem: KycData, newItem: KycData) = oldItem.title == newItem.title
        /**
         * Contents are compared with KycData's equals.
         */
        override fun areContentsTheSame(oldItem: KycData, newItem: KycData) = oldItem == newItem
    }

    private companion object {
        const val TEXT = 0
        const val MAP = 1
    }
}
