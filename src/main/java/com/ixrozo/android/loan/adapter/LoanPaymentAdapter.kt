/*
 * Builds a bill screen from mixed rows: each row type names its layout and fills the inflated view
 * itself. The adapter uses that layout id as the view type, so rows that share a layout share
 * recycled holders, and no holder subclass is needed.
 */
package com.ixrozo.android.loan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R

/**
 * A row of a bill: the layout it shows in and how it fills it.
 */
interface LoanPaymentRow {
    @get:LayoutRes
    val layout: Int

    fun bind(view: View)
}

/**
 * Any layout bound through fill must contain tv_title and tv_value TextViews.
 */
private fun View.fill(title: String, value: String) {
    findViewById<TextView>(R.id.tv_title).text = title
    findViewById<TextView>(R.id.tv_value).text = value
}

/** The credit the bill is for. */
object LoanInfoRow {
    data class Item(val title: String, val subtitle: String) : LoanPaymentRow {
        override val layout get() = R.layout.item_loan_info
        override fun bind(view: View) = view.fill(title, subtitle)
    }
}

object LabelValueRow {
    data class Item(val label: String, val value: String) : LoanPaymentRow {
        override val layout get() = R.layout.item_loan_row
        override fun bind(view: View) = view.fill(label, value)
    }
}

object DividerRow {
    /**
     * Holds no data, so bind leaves the inflated divider as it is.
     */
    class Item : LoanPaymentRow {
        override val layout get() = R.layout.item_loan_divider
        override fun bind(view: View) {}
    }
}

/** A fee added to what was used. */
object FeeRow {
    data class Item(val label: String, val value: String) : LoanPaymentRow {
        override val layout get() = R.layout.item_loan_fee
        override fun bind(view: View) = view.fill(label, value)
    }
}

/**
 * The rows of a bill, each in its own layout.
 */
class LoanPaymentAdapter(private val items: ArrayList<LoanPaymentRow>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setItems(list: List<LoanPaymentRow>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The layout resource itself is the view type: a FeeRow gives R.layout.item_loan_fee, which
     * onCreateViewHolder then inflates directly.
     */
    override fun getItemViewType(position: Int) = items[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    /**
     * The row fills the view, so the holder carries nothing but itemView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = items[position].bind(holder.itemView)
}
