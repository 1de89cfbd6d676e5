/*
 * Lists credit mutations from its own list, which setItems refills; each row shows a title, a
 * formatted date and a signed amount. The row and its detail label have separate listeners, so the
 * screen's listener and the detail screen are reached by different taps.
 */
package com.ixrozo.android.loan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.loan.activity.LoanMutationDetailActivity
import com.ixrozo.common.extension.formatCurrency
import shared.base.feature.loan.model.LoanMutation
import kotlin.math.abs

/**
 * The credit mutations: a tap on a row runs the click listener, its "Lihat Detail" opens the
 * mutation's details.
 */
class LoanMutationAdapter : RecyclerView.Adapter<LoanMutationAdapter.ViewHolder>() {

    private val items = mutableListOf<LoanMutation>()
    private var listener: (LoanMutation) -> Unit = {}

    fun setOnItemClickListener(listener: (LoanMutation) -> Unit) {
        this.listener = listener
    }

    fun setItems(list: List<LoanMutation>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loan_mutation, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_title).text = item.title
            // formatDate returns a pair, and only its first part is shown.
            findViewById<TextView>(R.id.tv_date).text = ActivityUtils.formatDate(item.date, context).first
            // The sign is printed as text and the amount made positive before formatting: -25000
            // shows as "- Rp " followed by the formatted 25000, and 0 shows as "+ Rp ".
            findViewById<TextView>(R.id.tv_amount).text = (if (item.amount < 0) "- Rp " else "+ Rp ") + abs(item.amount).formatCurrency()
            findViewById<View>(R.id.tv_detail).setOnClickListener {
                context.startActivity(LoanMutationDetailActivity.createIntent(context, item.id))
            }
            // Bound anew each time, so the listener gets the mutation now in this row.
            setOnClickListener { listener(item) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
