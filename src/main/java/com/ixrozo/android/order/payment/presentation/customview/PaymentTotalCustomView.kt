/*
 * Shows the order total with its description and an optional struck-through amount, such as the
 * price before a discount. Two independent settings decide whether the struck-through line is
 * visible: whether an amount has been given, and whether striking is allowed. Any change to either
 * setting re-evaluates visibility. Its text is set separately.
 */
package com.ixrozo.android.order.payment.presentation.customview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrozo.android.R
import lib.android.core.view.inflateLayout as inflate
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.common.extension.CurrencyFormatter as AmountFormatter

class PaymentTotalCustomView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    private val descriptionView: TextView
    private val totalView: TextView
    private val strikeDiscountView: TextView
    /**
     * Only whether this is null matters, because it decides the struck-through line's visibility
     * and its value is never displayed.
     */
    private var amount: Double? = null
    /**
     * Striking is allowed by default, so a non-null amount alone is enough to show the line.
     */
    private var showStrike: Boolean = true

    init {
        orientation = VERTICAL
        inflate(R.layout.layout_payment_total_custom_view, true)
        strikeDiscountView = findViewById(R.id.tv_discount)
        totalView = findViewById(R.id.tv_order_payment_total)
        descriptionView = findViewById(R.id.tv_order_payment_total_description)
        // ORing in the flag keeps the view's existing paint flags while drawing a line through the
        // text.
        strikeDiscountView.paintFlags = strikeDiscountView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    private fun updateStrikeVisibility() {
        // For example, setAmount(5000.0) with showStrike true shows the line, while
        // setAmount(null) or setShowStrikeDiscountText(false) hides it.
        strikeDiscountView.visibility = if (amount == null || !showStrike) View.GONE else View.VISIBLE
    }

    fun setAmount(amount: Double?) {
        this.amount = amount
        updateStrikeVisibility()
    }

    fun setShowStrikeDiscountText(show: Boolean) {
        showStrike = show
        updateStrikeVisibility()
    }

    fun setStrikeDiscountText(amount: Double) {
        // This only changes the text. Visibility still depends on setAmount and
        // setShowStrikeDiscountText.
        strikeDiscountView.text = "Rp ${CurrencyFormatter.format(amount)}"
    }

    fun setTotalPayment(total: Pair<String, Double>) {
        descriptionView.text = total.first
        // AmountFormatter is the same formatter under a second name, but unlike
        // setTotalPaymentText no "Rp " prefix is added here.
        totalView.text = AmountFormatter.format(total.second)
    }

    fun setTotalPaymentText(amount: Double) {
        totalView.text = "Rp ${CurrencyFormatter.format(amount)}"
    }
}
