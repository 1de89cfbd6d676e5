/*
 * Shows one payment channel in a card. It has an account number, an optional account name, a
 * detail link and a copy button. bindPaymentVia fills the texts and shows the detail area only
 * when a detail callback is given. It then calls setupImage, which shows either a single bank
 * image loaded by Glide from a URL or a three-column grid of logos. setCopyAccountNoClick copies
 * only the digits of the account number shown on screen, then runs the caller's callback.
 */
package com.ixrozo.android.order.common.widget.paymentvia

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.order.common.widget.paymentvia.model.PaymentViaData
import lib.android.core.view.inflateLayout as inflate
import lib.core.common.util.textToClipBoard
import com.bumptech.glide.Glide

class PaymentViaCustomView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : CardView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val bankImage: ImageView
    private val copyAccountImage: ImageView
    private val accountNoText: TextView
    private val accountNameText: TextView
    private val paymentDetailText: TextView
    private val layoutView: View
    private val logoRecyclerView: RecyclerView

    init {
        val view = this.inflate(R.layout.custom_payment_via_view, true)
        bankImage = view.findViewById(R.id.image_bank_account)
        copyAccountImage = view.findViewById(R.id.image_copy_account_no)
        accountNoText = view.findViewById(R.id.text_account_no)
        accountNameText = view.findViewById(R.id.text_account_name)
        paymentDetailText = view.findViewById(R.id.text_payment_detail)
        layoutView = view.findViewById(R.id.view_layout_payment_via)
        logoRecyclerView = view.findViewById(R.id.recycler_view_image_logo)
    }

    /**
     * Both are lazy, so repeated setupImage calls reuse the same layout manager and the same
     * adapter.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(context, 1) }
    val adapter by lazy { PaymentViaAdapter(mutableListOf()) }

    fun bindPaymentVia(
        viewModel: PaymentViaData,
        onDetailClick: (() -> Unit)?
    ) {
        accountNoText.text = viewModel.accountNo
        // When accountName is null, the name view keeps whatever text and visibility it had
        // before.
        viewModel.accountName?.let {
            accountNameText.text = it
            accountNameText.visibility = View.VISIBLE
        }
        setupImage(viewModel)
        // The detail area is shown only when a click callback is supplied. The listener is
        // attached either way, and with a null callback a click does nothing.
        layoutView.isVisible = onDetailClick != null
        paymentDetailText.setOnClickListener(PaymentButtonClickListener(onDetailClick))
    }

    fun setCopyAccountNoClick(textToCopy: () -> Unit) {
        // Copies the account number with every non-digit removed. For example, "123-456 78"
        // becomes "12345678". The caller's callback runs after the copy.
        copyAccountImage.setOnClickListener {
            context.textToClipBoard(
                text = accountNoText.text.toString().replace("[^0-9]".toRegex(), "")
            )
            textToCopy()
        }
    }

    fun setPaymentButtonName(buttonName: String) {
        paymentDetailText.text = buttonName
    }

    fun setupImage(viewModel: PaymentViaData) {
        // A non-null imageUrl takes precedence. The logo grid is used only when there is no URL.
        when {
            viewModel.imageUrl != null -> {
                bankImage.visibility = View.VISIBLE
                Glide.with(context).load(viewModel.imageUrl).into(bankImage)
            }
            else -> {
                logoRecyclerView.visibility = View.VISIBLE
                // Clears the old items before adding the new ones, so that binding again does not
                // stack logos.
                adapter.clearItems()
                logoRecyclerView.apply {
                    if (this is RecyclerView) {
                        layoutManager = gridLayoutManager
                        // The qualified name points to this view's adapter. Inside apply, a bare
                        // adapter would refer to the RecyclerView's own property.
                        adapter = this@PaymentViaCustomView.adapter
                    }
                }
                // Replaces the span count of 1 set when the manager was created, giving three
                // logos per row.
                gridLayoutManager.spanCount = GRID_SPAN_COUNT
                adapter.addAll(viewModel.imageLogos)
            }
        }
    }

    /**
     * Holds a nullable callback. A click with no callback does nothing.
     */
    private class PaymentButtonClickListener(
        private val openDialog: (() -> Unit)?
    ) : OnClickListener {
        override fun onClick(v: View?) {
            openDialog?.invoke()
        }
    }

    companion object {
        private const val GRID_SPAN_COUNT = 3
    }

}
