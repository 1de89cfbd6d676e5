/*
 * Shows an order's total payment for the Finpay channel as one formatted price. It also has a
 * secondary total text, a copy icon, a payment-detail link and a fee section. The screen sets the
 * amount through setBankConfirmTotalPayment and wires the copy and detail clicks with callbacks.
 * It can read the shown total back with getTotalText, for example to copy it. Visibility of the
 * copy icon and the fee section is controlled from outside.
 */
package com.ixrozo.android.order.common.widget.totalpayment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.ixrozo.android.R
import lib.android.core.view.inflateLayout as inflate
import com.ixrozo.common.extension.CurrencyFormatter

class FinpayPaymentTotalCustomView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
) : CardView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val priceText: TextView
    private val paymentDetailText: TextView
    private val totalPaymentTwoText: TextView
    private val copyImage: ImageView
    private val feeView: View

    init {
        val view = this.inflate(R.layout.custom_payment_total_finpay_view, true)
        priceText = view.findViewById(R.id.text_payment_price)
        paymentDetailText = view.findViewById(R.id.text_payment_detail)
        totalPaymentTwoText = view.findViewById(R.id.text_total_payment_finpay_two)
        copyImage = view.findViewById(R.id.image_copy_total)
        // The fee section is held as a plain View, because only its visibility is changed.
        feeView = view.findViewById(R.id.custom_payment_fee)
    }

    fun setCopyTotalClick(copyText: () -> Unit) {
        copyImage.setOnClickListener(CopyClickListener(copyText))
    }

    fun setCopyPaymentVisibility(isVisible: Boolean) {
        // Passing false hides the icon with GONE, so it takes up no space in the layout.
        copyImage.isVisible = isVisible
    }

    fun setPaymentDetail(openDialog: () -> Unit) {
        paymentDetailText.setOnClickListener(PaymentDetailClickListener(openDialog))
    }

    /**
     * Returns the text shown at this moment. This is the formatted amount after
     * setBankConfirmTotalPayment, or the layout's own text before it.
     */
    fun getTotalText(): String {
        return priceText.text.toString()
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    fun setCustomViewVisibility(visibility: Int) {
        feeView.visibility = visibility
    }

    fun setTotalPaymentFinpayTwo(text: String) {
        totalPaymentTwoText.text = text
    }

    fun setBankConfirmTotalPayment(totalPrice: Double) {
        setPaymentPrice(totalPrice)
    }

    /**
     * Writes the whole formatted string to one view, with no split.
     */
    private fun setPaymentPrice(totalPrice: Double) {
        val priceWithFormat = CurrencyFormatter.format(totalPrice)
        priceText.text = priceWithFormat
    }

    /**
     * Passes copy clicks to the callback given in setCopyTotalClick.
     */
    private class CopyClickListener(
        private val onCopy: () -> Unit,
    ) : OnClickListener {
        override fun onClick(v: View?) {
            onCopy()
        }
    }

    /**
     * Passes clicks on the detail link to the screen's dialog callback.
     */
    private class PaymentDetailClickListener(
        private val openDialog: () -> Unit,
    ) : OnClickListener {
        override fun onClick(v: View?) {
            openDialog()
        }
    }

}
