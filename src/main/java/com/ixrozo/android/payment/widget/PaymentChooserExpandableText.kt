/*
 * Vertical LinearLayout that inflates a single-text layout into itself and applies a drawable
 * background. It keeps the inner TextView so setExpandableText can replace its text later.
 */
package com.ixrozo.android.payment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrozo.android.R
import n.j.c.c.ViewUtils

class PaymentChooserExpandableText(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    private val textView: TextView

    init {
        ViewUtils.inflate(this, R.layout.layout_payment_chooser_expandable_text, true)

        setBackgroundResource(R.drawable.background_payment_method_expandable)

        orientation = LinearLayout.VERTICAL

        // Must be assigned in init because this non-null val has no initializer; the lookup only
        // finds the view because the inflate above has already run.
        textView = findViewById(R.id.tv_text)
    }

    fun setExpandableText(expandableText: String) {
        textView.text = expandableText
    }
}
