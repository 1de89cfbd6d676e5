/*
 * Binds LoanMenuItem rows into a RecyclerView: setItems swaps the contents of the list handed to
 * the constructor and redraws, and each bound row calls its own item's onClick.
 */
package com.ixrozo.android.loan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.loan.adapter.model.LoanMenuItem

/**
 * The credit dashboard's menu: icon, title and description, each row running its own action.
 */
class LoanMenuAdapter(private val items: MutableList<LoanMenuItem>) : RecyclerView.Adapter<LoanMenuAdapter.ViewHolder>() {

    /**
     * Changes the caller's list in place, since items is that same list object.
     */
    fun setItems(list: List<LoanMenuItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loan_menu, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: LoanMenuItem) {
            itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(item.iconRes)
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_desc).text = item.desc
            // Set again on each bind, so a recycled row runs the action of the item it now shows.
            itemView.setOnClickListener { item.onClick() }
        }
    }
}
