/*
 * Builds and fills the list row used for cards. twoLineRow makes a vertical layout of a bold title
 * over a plain text, and bindTwoLineRow writes into those two children by position and sets the
 * tap action.
 */
package com.ixrozo.android.recharge.card.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list row of a bold title over a line of text; a tap runs [onClick]. */
internal fun twoLineRow(context: Context) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    setPadding(48, 32, 48, 32)
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    addView(TextView(context).apply { setTypeface(typeface, android.graphics.Typeface.BOLD) })
    addView(TextView(context))
}

/**
 * Only views made by twoLineRow fit the casts; any other view throws ClassCastException.
 */
internal fun View.bindTwoLineRow(title: String, text: String, onClick: () -> Unit) {
    val row = this as LinearLayout
    (row.getChildAt(0) as TextView).text = title
    (row.getChildAt(1) as TextView).text = text
    // Replacing the listener on each bind keeps a recycled row from running the previous card's
    // action.
    setOnClickListener { onClick() }
}
