/*
 * Keeps report reasons in its own list and shows each as a single TextView row. clear and addAll
 * change the list, then redraw all rows. A tap passes the row's reason to the listener.
 */
package com.ixrozo.android.directory.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.data.agent.model.ReportReason

/**
 * The reasons to report a shop for; a tap picks one.
 */
internal class DirectoryReportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val reasons = mutableListOf<ReportReason>()
    private var onItemClick: (ReportReason) -> Unit = {}

    fun setOnItemClickListener(listener: (ReportReason) -> Unit) {
        onItemClick = listener
    }

    fun clear() {
        reasons.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends to what is there, so call clear first to replace the reasons.
     */
    fun addAll(list: List<ReportReason>) {
        reasons.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_directory_report_reason, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reason = reasons[position]
        (holder.itemView as TextView).text = reason.description
        // The lambda reads onItemClick at tap time, so a listener set after binding still gets the
        // taps.
        holder.itemView.setOnClickListener { onItemClick(reason) }
    }
}
