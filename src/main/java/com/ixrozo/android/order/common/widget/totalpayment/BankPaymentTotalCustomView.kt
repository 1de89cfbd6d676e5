/*
 * Shows an order's total payment for bank transfer as two text views. The first holds the
 * formatted amount without its last three characters, and the second holds those three characters.
 * The screen supplies click callbacks for the copy icon and the payment-detail link, and a styled
 * description text. setBankConfirmTotalPayment is the only public way to set the amount. It
 * formats the amount with CurrencyFormatter before splitting it.
 */
package com.ixrozo.android.order.common.widget.totalpayment

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ixrozo.android.R
import lib.android.core.view.inflateLayout as inflate
import com.ixrozo.common.extension.CurrencyFormatter

class BankPaymentTotalCustomView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int,
) : CardView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val priceFirstText: TextView
    private val priceLastText: TextView
    private val paymentDetailText: TextView
    private val copyImage: ImageView
    private val descriptionText: TextView

    init {
        val view = this.inflate(R.layout.custom_payment_total_order_bank_view, true)
        priceFirstText = view.findViewById(R.id.tv_price_first)
        priceLastText = view.findViewById(R.id.tv_price_last)
        paymentDetailText = view.findViewById(R.id.text_payment_detail_new)
        copyImage = view.findViewById(R.id.image_copy_total)
        descriptionText = view.findViewById(R.id.tv_tooltip_description)
        // the detail text is looked up a second time; the result is not used
        view.findViewById<TextView>(R.id.text_payment_detail_new)
    }

    fun setCopyTotalClick(copyText: () -> Unit) {
        copyImage.setOnClickListener(CopyClickListener(copyText))
    }

    fun setPaymentDetail(openDialog: () -> Unit) {
        paymentDetailText.setOnClickListener(PaymentDetailClickListener(openDialog))
    }

    fun setDescription(description: SpannableString) {
        descriptionText.text = description
    }

    fun setBankConfirmTotalPayment(totalPrice: Double) {
        setPaymentPrice(totalPrice)
    }

    private fun setPaymentPrice(totalPrice: Double) {
        val priceWithFormat = CurrencyFormatter.format(totalPrice)
        // Splits off the last three characters. For example, "12,345" becomes "12," and "345". The
        // formatted string must have at least three characters, or substring throws
        // StringIndexOutOfBoundsException.
        priceFirstText.text = priceWithFormat.substring(0, priceWithFormat.length - 3)
        priceLastText.text = priceWithFormat.substring((priceWithFormat.length - 3))
    }

    /**
     * Passes copy clicks to the callback given in setCopyTotalClick. The callback does the copying
     * itself.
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
