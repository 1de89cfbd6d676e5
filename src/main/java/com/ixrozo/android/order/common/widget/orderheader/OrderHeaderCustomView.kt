/*
 * Header for an order that shows a labelled order id, the creation time and date, a status, and a
 * copy icon whose click runs a lambda from the caller. bindViewModel is the only public data entry
 * point and calls three private setters. Each setter looks up its own child view by id in the
 * inflated layout on every call instead of caching it. Event wiring is separate from binding, so
 * setCopyClickListener can be called before or after bindViewModel.
 */
package com.ixrozo.android.order.common.widget.orderheader

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.status.StatusTextView
import lib.mobile.app.feature.order.presentation.model.OrderHeaderViewModel
import n.j.c.c.ViewUtils
import org.joda.time.DateTime

class OrderHeaderCustomView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        ViewUtils.inflate(this, R.layout.custom_order_detail_header_view, true)
    }

    private fun setOrderCreatedDate(dateTime: DateTime) {
        // the second part is shown in bold inside parentheses
        val (timeText, dateText) = ActivityUtils.toDateLabel(dateTime, context)
        // Example: if timeText has 5 characters and dateText has 6, the appended part has 9
        // characters and the builder 14. The bold span then covers indices 5 to 14, which includes
        // the leading space and both parentheses.
        val dateSpan = SpannableStringBuilder()
        dateSpan.append(timeText)
        val formattedDateText = " ($dateText)"
        dateSpan.append(formattedDateText)
        dateSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                dateSpan.length - formattedDateText.length,
                dateSpan.length,
                0
        )

        val orderCreatedDate = findViewById<TextView>(R.id.text_view_order_header_created_date)
        orderCreatedDate.text = dateSpan
    }

    private fun setOrderId(orderId: String) {
        // The label is joined with no separator, so any spacing has to come from the string
        // resource.
        val orderIdWithLabel = resources.getString(R.string.label_order_id) + orderId
        val orderIdText = findViewById<TextView>(R.id.text_view_order_header_id)
        orderIdText.text = orderIdWithLabel
    }

    private fun setOrderStatus(status: String) {
        val statusText = findViewById<StatusTextView>(R.id.text_view_order_header_status)
        statusText.setTextStatus(status)
    }

    // region binding
    fun bindViewModel(viewModel: OrderHeaderViewModel) {
        setOrderId(viewModel.orderId)
        setOrderCreatedDate(viewModel.createdDate)
        setOrderStatus(viewModel.status)
    }
    // endregion

    // region event
    fun setCopyClickListener(func: () -> Unit) {
        // Each call replaces the icon's earlier listener with a new wrapper around the given
        // lambda.
        findViewById<ImageView>(R.id.image_view_order_header_copy)
                .setOnClickListener(CopyClickListener(func))
    }

    private class CopyClickListener(val func: () -> Unit) : View.OnClickListener {
        override fun onClick(p0: View?) {
            func()
        }
    }
    // endregion
}
