/*
 * Offers a field's suggestions through a Filter. performFiltering picks the matches, and Filter
 * runs it off the UI thread. publishResults then swaps them into the adapter's own list on the UI
 * thread.
 */
package com.ixrozo.android.recharge.common.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * The suggestions of a number field: those of [items] that start with what was typed, at most
 * [maxResults] of them.
 */
class RechargeAutoCompleteAdapter(context: Context, layoutRes: Int, private val items: List<String>, private val maxResults: Int) :
    ArrayAdapter<String>(context, layoutRes, mutableListOf()) {

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            // Case-sensitive prefix match; a null constraint keeps every item. With items 0812,
            // 0813 and 0899, typing 081 with maxResults 1 gives only 0812.
            val matches = items.filter { constraint == null || it.startsWith(constraint) }.take(maxResults)
            values = matches
            count = matches.size
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // The adapter was built on a mutable list, which clear and addAll need.
            clear()
            addAll(results?.values as? List<String> ?: emptyList())
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
