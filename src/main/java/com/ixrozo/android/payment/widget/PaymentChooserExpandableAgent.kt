/*
 * White ConstraintLayout that inflates a store-detail layout into itself. The init block inflates
 * that layout as children of this view, paints the background white, then looks up the name,
 * distance, address and detail-button text views by id.
 */
package com.ixrozo.android.payment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixrozo.android.R
import n.j.c.c.ViewUtils

class PaymentChooserExpandableAgent(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Two-argument form used when the view is inflated from XML; it passes 0, so no default style
     * attribute applies.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    init {
        ViewUtils.inflate(this, R.layout.layout_payment_chooser_agent_point, true)

        setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val storeName = findViewById<TextView>(R.id.tv_store_name)
        val storeDistance = findViewById<TextView>(R.id.tv_store_distance)
        val storeAddress = findViewById<TextView>(R.id.tv_store_address)
        val storeDetailButton = findViewById<TextView>(R.id.btn_store_detail)
    }
}
