/*
 * Builds one spannable text from a list of pieces, appending each in turn. A clickable piece gets
 * a ClickableSpan over its own range. The view gets LinkMovementMethod so that taps reach those
 * spans. setSpanText and attachClickableSpans only forward to setClickableSpans.
 */
package com.ixrozo.android.base.presentation

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * A piece of a sentence: plain, or a link that runs [action] when tapped.
 */
data class ClickableSpanItem(val text: String, val clickable: Boolean, val action: () -> Unit)

/**
 * Shows [items] joined in order on [textView], the clickable ones as links.
 */
fun setClickableSpans(textView: TextView, items: List<ClickableSpanItem>) {
    val builder = SpannableStringBuilder()
    items.forEach { item ->
        val start = builder.length
        // start is read before the append, so the span covers just this item. For example, "Baca "
        // then "syarat" puts the link over 5 to 11.
        builder.append(item.text)
        if (item.clickable) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = item.action()

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The super call applies the view's link colour; only the underline is then
                    // removed.
                    ds.isUnderlineText = false
                }
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    /**
     * An empty list leaves the view with empty text.
     */
    textView.text = builder
    /**
     * Without this movement method, taps would not reach the ClickableSpans.
     */
    textView.movementMethod = LinkMovementMethod.getInstance()
}

fun setSpanText(textView: TextView, items: List<ClickableSpanItem>) = setClickableSpans(textView, items)

fun TextView.attachClickableSpans(items: List<ClickableSpanItem>) = setClickableSpans(this, items)
