/*
 * Shows provider cards with a single choice kept as a position. Filling it takes three calls in
 * order: clearItems empties the list and the choice, setItems appends, and refresh redraws, since
 * neither of the first two notifies.
 */
package com.ixrozo.android.loan.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The providers as cards, one of them chosen at a time; [onSelectionChanged] runs on each choice.
 */
class LoanProviderAdapter(
    private val items: ArrayList<LoanProviderItem.Provider>,
    private val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<LoanProviderAdapter.ViewHolder>() {

    private var selected = RecyclerView.NO_POSITION

    /**
     * Null when nothing is chosen, since NO_POSITION lies outside the list.
     */
    fun selectedProvider(): LoanProviderItem.Provider? = items.getOrNull(selected)

    fun clearItems() {
        items.clear()
        selected = RecyclerView.NO_POSITION
    }

    fun setItems(list: List<LoanProviderItem.Provider>) {
        items.addAll(list)
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LoanProviderChooserCustomView(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.run {
            setName(item.name)
            setDescription(item.description)
            setAdminFee(item.adminFee)
            setProviderImage(item.logoUrl.orEmpty())
            isActivated = position == selected
            // holder.adapterPosition is read at tap time, not the bound position; with row 2
            // chosen, a tap on row 0 sets 0, redraws all rows so only row 0 is activated, then
            // runs onSelectionChanged.
            val choose = {
                selected = holder.adapterPosition
                notifyDataSetChanged()
                onSelectionChanged()
            }
            setListener(choose)
            setOnClickListener { choose() }
        }
    }

    class ViewHolder(val view: LoanProviderChooserCustomView) : RecyclerView.ViewHolder(view)
}
