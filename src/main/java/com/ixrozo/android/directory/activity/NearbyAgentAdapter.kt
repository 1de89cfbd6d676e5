/*
 * Shows agents from its own list, plus one spinner row after them while state is 1. View type 0 is
 * an agent row and 1 is the spinner. submit appends and clear empties, each redrawing all rows.
 * setState only adds or removes the spinner row. A tap hands the listener a NearbyData built from
 * the row's agent.
 */
package com.ixrozo.android.directory.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.directory.model.NearbyData
import lib.common.data.directory.entity.NearbyAgent

/**
 * The agents found, nearest first, with a spinner below them while state 1 (loading) lasts; a tap
 * hands on the agent as its detail shows it.
 */
internal class NearbyAgentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val agents = mutableListOf<NearbyAgent>()
    private var state = 0
    private var onItemClick: (NearbyData) -> Unit = {}

    fun setState(state: Int) {
        if (this.state == state) return
        this.state = state
        // Take 5 agents: moving to state 1 inserts the spinner at position 5, so getItemCount
        // becomes 6. Leaving state 1 removes position 5 again. Setting the same state again
        // returns early above, so nothing is notified twice.
        if (state == 1) notifyItemInserted(agents.size) else notifyItemRemoved(agents.size)
    }

    fun clear() {
        agents.clear()
        notifyDataSetChanged()
    }

    fun submit(list: List<NearbyAgent>) {
        agents.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (NearbyData) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = agents.size + if (state == 1) 1 else 0

    override fun getItemViewType(position: Int) = if (position < agents.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) Row(LayoutInflater.from(parent.context).inflate(R.layout.item_directory_nearby_agent, parent, false))
        else object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    /**
     * The spinner holder isn't a Row, so it has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? Row)?.bind(agents[position])
    }

    private inner class Row(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(agent: NearbyAgent) = with(itemView) {
            findViewById<TextView>(R.id.tv_agent_name).text = agent.name
            findViewById<TextView>(R.id.tv_agent_address).text = agent.address
            // With no distance, the text is set to null and the view shows nothing.
            findViewById<TextView>(R.id.tv_agent_distance).text = agent.distance?.let { context.getString(R.string.label_agent_distance, it) }
            setOnClickListener { onItemClick(NearbyData(agent)) }
        }
    }
}
