/*
 * Draws the reward steps in a RecyclerView, binding each from its StepItem: text and icon come
 * from its StepContent, the background colour from the step kind, and the connecting lines are
 * hidden at the ends. setItems replaces the whole list and redraws it. Only an Achieved step takes
 * taps, which call its onClick.
 */
package app.modules.agent.premium.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.modules.agent.premium.model.StepItem
import com.ixrozo.android.R
import com.ixrozo.design.component.step.StepContent

/**
 * The rewards as a timeline: a step each, its line above and below but at the ends, dark for the
 * steps still to come; an achieved one is tapped to claim it.
 */
class DashboardAdapter : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    private var items: List<StepItem> = emptyList()

    fun setItems(items: List<StepItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_reward_step, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val content = item.content
        holder.title.text = content.title
        holder.description.text = content.description
        content.icon(holder.icon)
        // Next and Claimed steps get the secondary text colour; every other kind gets gold.
        val dark = content is StepContent.Next || content is StepContent.Claimed
        holder.icon.setBackgroundResource(if (dark) R.color.text_secondary else R.color.gold)
        // INVISIBLE rather than GONE keeps the line's space, so the icons stay aligned. The first
        // and last flags come with each item, not from its position.
        holder.lineTop.visibility = if (item.isFirst) View.INVISIBLE else View.VISIBLE
        holder.lineBottom.visibility = if (item.isLast) View.INVISIBLE else View.VISIBLE
        // Other kinds get a null listener; because holders are recycled, each bind has to reset
        // it.
        holder.itemView.setOnClickListener((content as? StepContent.Achieved)?.let { { _: View -> it.onClick() } })
        // This is set after the listener because a non-null listener makes the view clickable, and
        // passing null does not undo that.
        holder.itemView.isClickable = content is StepContent.Achieved
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_step_title)
        val description: TextView = view.findViewById(R.id.tv_step_description)
        val icon: ImageView = view.findViewById(R.id.iv_step_icon)
        val lineTop: View = view.findViewById(R.id.v_step_line_top)
        val lineBottom: View = view.findViewById(R.id.v_step_line_bottom)
    }
}
