/*
 * A ListAdapter that diffs each submitted list by id and then by equality; a bind fills the title,
 * turns the status string into a label and attaches a tap that hands the bound item to
 * onItemClick.
 */
package com.ixrozo.android.verification.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.data.agent.model.StoreVerification

/**
 * The agent's verifications, each with its state; a tap hands the verification to the listener.
 */
class VerificationAdapter : ListAdapter<StoreVerification, VerificationAdapter.ViewHolder>(Diff) {

    /**
     * No-op by default, so taps before a listener is set do nothing.
     */
    private var onItemClick: (StoreVerification) -> Unit = {}

    /**
     * Rows already bound use the new listener too, because their tap reads this field only when
     * tapped.
     */
    fun setOnItemClickListener(listener: (StoreVerification) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_verification, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // Captures the item bound now; a row rebinds with its new item only when the diff reports
        // a change.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_verification_title)
        private val status = view.findViewById<TextView>(R.id.tv_verification_status)

        fun bind(item: StoreVerification) {
            title.text = item.title
            // Matched exactly and case-sensitively: any other value, e.g. "Verified" or an empty
            // string, shows the in-review label.
            status.setText(when (item.status) {
                "new" -> R.string.label_verification_new
                "failed" -> R.string.label_verification_failed
                "waitingotp" -> R.string.label_verification_waiting_otp
                "verified" -> R.string.label_verification_verified
                else -> R.string.label_verification_in_review
            })
        }
    }

    private object Diff : DiffUtil.ItemCallback<StoreVerification>() {
        override fun areItemsTheSame(oldItem: StoreVerification, newItem: StoreVerification) = oldItem.id == newItem.id
        /**
         * Rows redraw only when == reports the items differ.
         */
        override fun areContentsTheSame(oldItem: StoreVerification, newItem: StoreVerification) = oldItem == newItem
    }
}
