/*
 * Lists cancellation reasons as rows of one custom view and keeps a single chosen index. Choosing
 * a row or loading a new list rebinds every row, so only the chosen one is activated. It then
 * calls onChange so the owner can read getSelectedReason.
 */
package com.ixrozo.android.send.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.send.activity.model.CancelReason

/** The reasons to cancel a shipment, one of them chosen; [onChange] runs when the choice changes. */
class ReasonAdapter(private val items: ArrayList<CancelReason>, private val onChange: () -> Unit) :
    RecyclerView.Adapter<ReasonAdapter.Holder>() {

    /**
     * Minus one means nothing is chosen, so getSelectedReason answers null.
     */
    private var selected = -1

    class Holder(val view: SendCancelChooserCustomView) : RecyclerView.ViewHolder(view)

    fun getSelectedReason(): CancelReason? = items.getOrNull(selected)

    fun setItems(list: List<CancelReason>) {
        items.clear()
        items.addAll(list)
        /**
         * A new list clears the choice, since the old index may point at another reason.
         */
        selected = -1
        notifyDataSetChanged()
        onChange()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        SendCancelChooserCustomView(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.view) {
        setName(items[position].name)
        isActivated = position == selected
        // Reads adapterPosition when tapped rather than the bound position, which can be stale
        // after later changes.
        val choose = {
            selected = holder.adapterPosition
            notifyDataSetChanged()
            onChange()
        }
        setListener(choose)
        // The view's own listener and a tap on the whole row both choose it.
        setOnClickListener { choose() }
    }

    override fun getItemCount() = items.size
}
