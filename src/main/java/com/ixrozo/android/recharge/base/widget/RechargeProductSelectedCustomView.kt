/*
 * A relative-layout row that shows a left title, a right caption and a product logo, with the two
 * texts taken from XML attributes at inflation. The child views are public so callers can change
 * them directly; setLabel replaces only the title.
 */
package com.ixrozo.android.recharge.base.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixrozo.android.R
import shared.core.ui.ext.ViewUtils

class RechargeProductSelectedCustomView : RelativeLayout {

    val textLabel: TextView
    val textLabelRight: TextView
    val imageProductLogo: ImageView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ViewUtils.inflate(this, R.layout.custom_view_product_selected, true)

        textLabel = findViewById(R.id.text_view_title_chooser)
        textLabelRight = findViewById(R.id.text_view_caption_right)
        imageProductLogo = findViewById(R.id.image_view_product_logo)

        attrs?.let {
            val styledAttr: TypedArray = context.obtainStyledAttributes(it, R.styleable.RechargeProductSelectedCustomView)
            try {
                // Index 2 fills the left title and index 1 the right caption; a missing attribute
                // yields null, which leaves that text empty.
                textLabel.text = styledAttr.getString(2)
                textLabelRight.text = styledAttr.getString(1)
            } finally {
                styledAttr.recycle()
            }
        }
    }

    fun setLabel(label: String) {
        textLabel.text = label
    }
}
