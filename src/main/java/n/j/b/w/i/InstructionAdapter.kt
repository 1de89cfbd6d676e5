/*
 * Shows sections of payment steps in a RecyclerView: each row puts a section's title in one text
 * view and its steps, numbered and one per line, in the other. The adapter keeps the list it was
 * given and changes that list in place through clear and setItems.
 */
package n.j.b.w.i

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import core.shared.app.order.instruction.presentation.model.InstructionItem

/** The sections of how to pay: each one's title, then its steps numbered. */
class InstructionAdapter(private val items: MutableList<InstructionItem>) : RecyclerView.Adapter<InstructionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_instruction_title)
        val steps: TextView = view.findViewById(R.id.tv_instruction_steps)
    }

    fun clear() = items.clear()

    /**
     * Appends to the list already held rather than replacing it, so call clear first to start a
     * fresh set.
     */
    fun setItems(list: List<InstructionItem>) = items.addAll(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_instruction, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = items[position].title
        // Numbering starts at 1, so steps ["Open app", "Pay"] become "1. Open app" and "2. Pay" on
        // two lines.
        holder.steps.text = items[position].steps.mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n")
    }

    override fun getItemCount() = items.size
}
