/*
 * A card showing a label and value pair read from XML attributes, with its inner linear layout
 * exposed through linearLayout so callers can add content. Only the label has a setter; the value
 * is changed through textValue.
 */
package com.ixrozo.android.recharge.base.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixrozo.android.R
import shared.core.ui.ext.ViewUtils

class RechargeStaticInfoCustomView : CardView {

    private val parentLayout: LinearLayout
    val textLabel: TextView
    val textValue: TextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        ViewUtils.inflate(this, R.layout.custom_view_recharge_info, true)

        // Set after the superclass has applied attributes, so this elevation replaces any value
        // given for the card in XML or a style.
        cardElevation = 1f

        parentLayout = findViewById(R.id.parent_layout)
        textLabel = findViewById(R.id.text_view_label)
        textValue = findViewById(R.id.text_view_value)

        attrs?.let {
            val styledAttr: TypedArray =
                context.obtainStyledAttributes(it, R.styleable.RechargeStaticInfoCustomView)
            try {
                // Index 0 is the label and index 1 the value; either may be null when its
                // attribute is absent.
                textLabel.text = styledAttr.getString(0)
                textValue.text = styledAttr.getString(1)
            } finally {
                styledAttr.recycle()
            }
        }
    }

    val linearLayout: LinearLayout
        get() = parentLayout

    fun setLabel(label: String) {
        textLabel.text = label
    }
}
