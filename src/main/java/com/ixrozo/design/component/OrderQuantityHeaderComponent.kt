/*
 * Yellow-backed header row that shows an order's id, date, time and quantity, all set together
 * through one call from preformatted strings.
 */
package com.ixrozo.design.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import n.j.c.c.ViewUtils
import n.j.f.R

class OrderQuantityHeaderComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        ViewUtils.inflate(this, R.layout.order_quantity_header_component, true)
        // Runs after the superclass has applied the XML attributes, so this fixed padding on all
        // four sides and the background replace any set in the layout file.
        val padding = context.resources.getDimensionPixelSize(R.dimen.padding_3x)
        setPadding(padding,padding,padding,padding)
        setBackgroundResource(R.drawable.yellow_6_light)
    }


    private val orderIdText: TextView = findViewById(R.id.tv_id)
    private val timeText: TextView = findViewById(R.id.tv_time)
    private val quantityText: TextView = findViewById(R.id.tv_quantity)
    private val dateText: TextView = findViewById(R.id.tv_date)


    fun setOrderInfo(
        orderId: String, date: String, time: String, quantity : String
    ){
        orderIdText.text = orderId
        dateText.text = date
        timeText.text = time
        quantityText.text = quantity
    }
}
