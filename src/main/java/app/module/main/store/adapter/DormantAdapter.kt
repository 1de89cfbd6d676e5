/*
 * Lists past target periods through ListAdapter, so a list passed to submitList is diffed instead
 * of redrawn whole. Each row shows the period, the achieved count against the target, and a
 * reached or not-reached label.
 */
package app.module.main.store.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.data.agent.model.DormantHistoryItem

/**
 * The transaction target's past periods: each with its count against the target and whether it
 * was reached.
 */
class DormantAdapter : ListAdapter<DormantHistoryItem, DormantAdapter.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dormant_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val period = view.findViewById<TextView>(R.id.tv_dormant_period)
        private val count = view.findViewById<TextView>(R.id.tv_dormant_count)
        private val result = view.findViewById<TextView>(R.id.tv_dormant_result)

        fun bind(item: DormantHistoryItem) {
            val context = itemView.context
            period.text = item.period
            // The format takes achieved first and target second.
            count.text = context.getString(R.string.label_dormant_history_count, item.achieved, item.target)
            // Reaching the target exactly counts as achieved: 10 of 10 shows achieved, while 9 of
            // 10 does not.
            result.setText(if (item.achieved >= item.target) R.string.label_dormant_achieved else R.string.label_dormant_not_achieved)
        }
    }

    private object Diff : DiffUtil.ItemCallback<DormantHistoryItem>() {
        /**
         * The period is the identity, so two items with the same period count as one row whose
         * contents may change; contents compare with ==.
         */
        override fun areItemsTheSame(oldItem: DormantHistoryItem, newItem: DormantHistoryItem) = oldItem.period == newItem.period
        override fun areContentsTheSame(oldItem: DormantHistoryItem, newItem: DormantHistoryItem) = oldItem == newItem
    }
}
