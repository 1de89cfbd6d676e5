/*
 * Shows the payment confirmation for a shop order whose id arrives in the launching intent.
 * onCreate wires the list to the adapter, then loadOrder observes the view model's result for that
 * id, switching between a loading overlay, an error view with retry, and renderDetail.
 * renderDetail turns one PaymentDetail into four list rows, and the total row's callback opens a
 * bottom sheet that rebuilds the price and merchant breakdown from the same detail. Both the
 * system back action and the toolbar up button finish this screen and then start the payment list.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.extension.toast as showToast
import com.ixrozo.android.base.ui.adapter.setItemList as setItems
import com.ixrozo.android.order.common.widget.paymentvia.model.PaymentViaData
import com.ixrozo.android.order.common.widget.paymentvia.model.PaymentViaItem
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentInstructionActivity
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.item.PaymentIdItem
import com.ixrozo.android.shop.adapter.item.PaymentInstructionItem
import com.ixrozo.android.shop.adapter.item.PaymentPeriodItem
import com.ixrozo.android.shop.adapter.item.PaymentTotalItem
import com.ixrozo.android.shop.model.PaymentDetail
import kotlinx.android.synthetic.main.activity_shop_payment_confirm_detail.*
import core.shared.app.order.instruction.presentation.model.InstructionData
import core.shared.app.order.instruction.presentation.model.InstructionItem
import lib.shared.feature.status.mapper.toStatusRes
import lib.shared.format.currency.formatCurrency
import com.ixrozo.android.base.presentation.DateFormatter
import lib.shared.format.number.formatNumber
import n.j.c.c.BackConfirmDialog.copyToClipboard as copyText
import core.modules.common.ext.hide
import com.ixrozo.common.extension.setCurrencyText
import core.modules.common.ext.show
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopPaymentConfirmActivity : AppCompatActivity() {

    /**
     * Resolved through Koin's viewModel delegate, so it is tied to this activity's lifecycle
     * rather than created by hand.
     */
    private val viewModel: ShopViewModel by viewModel()
    /**
     * Created lazily on first access, which happens in onCreate when it is attached to the
     * RecyclerView, before any rows are set.
     */
    private val adapter: FastItemAdapter<IItem<out RecyclerView.ViewHolder>> by lazy {
        FastItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_payment_confirm_detail)
        setupToolbar()
        val recyclerView = rv_content
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // If the extra is missing, nothing is requested and the list stays empty with no loading
        // or error view.
        intent.getStringExtra(ORDER_ID)?.let {
            loadOrder(it)
        }
    }

    private fun loadOrder(id: String) {
        // The observer is bound to this activity as lifecycle owner. Each retry calls loadOrder
        // again, which calls viewModel.order(id) again and attaches another observer.
        viewModel.order(id).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> if (resource.isLoading) {
                    // Loading carries its own flag: true puts the default detail loading layout
                    // over cl_main, and false removes it.
                    cl_main.showLoading(R.layout.layout_loading_default_detail)
                } else {
                    cl_main.hideLoading()
                }
                is Resource.Success -> renderDetail(resource.data)
                is Resource.Failure -> handleError(resource.error, {
                    cl_main.showError {
                        setRetry {
                            cl_main.hideError()
                            loadOrder(id)
                        }
                    }
                })
            }
        })
    }

    /**
     * The rows are built in a fixed order and handed to the adapter in one list, so the display
     * order is id, period, total, then payment method.
     */
    private fun renderDetail(detail: PaymentDetail) {
        val header = detail.header
        val priceSummary = detail.priceSummary
        val virtualAccount = detail.virtualAccount
        // Arguments are the id, its label, the date formatted for this context, the subtitle, the
        // status mapped to a resource, and a callback that passes the id to copyText and then
        // shows a confirmation toast.
        val paymentIdItem = PaymentIdItem(
            header.id,
            getString(R.string.label_payment_id),
            DateFormatter.format(header.date, this),
            header.subtitle,
            header.status.toStatusRes(),
            {
                copyText(this, header.id)
                showToast(getString(R.string.copy_payment_id))
            }
        )

        val periodItem = PaymentPeriodItem(
            detail.startTime,
            detail.endTime
        )

        // The dialog callback captures the whole detail so the bottom sheet can show the full
        // breakdown, not just the total.
        val totalPayment = PaymentTotalItem(
            totalPayment = priceSummary.totalPayment,
            showInstructionDialog = { showInstructionDialog(detail) },
            descriptionRes = R.string.va_confirm_total_payment_description
        )

        // Both the shown payment methods and the instruction screen come from
        // virtualAccount.methods. The row keeps each method's name, details and code, while the
        // instruction screen gets only name and details.
        val paymentView = PaymentInstructionItem(
            getString(R.string.label_payment_va_confirm_via),
            getString(R.string.label_button_va_confirm_instruction),
            PaymentViaData(
                virtualAccount.bankName,
                virtualAccount.accountNumber,
                virtualAccount.accountHolder,
                virtualAccount.title,
                virtualAccount.methods.map { seed ->
                    PaymentViaItem(
                        seed.name,
                        seed.details,
                        seed.code
                    )
                }
            ),
            {
                startActivity(BankTransferPaymentInstructionActivity.createIntent(this, InstructionData(
                    virtualAccount.title,
                    virtualAccount.bankName,
                    virtualAccount.methods.map {
                        InstructionItem(
                            it.name,
                            it.details
                        )
                    }
                )))
            },
            {
                showToast(getString(R.string.copy_bank_account_number))
            }
        )

        adapter.setItems(listOf(paymentIdItem, periodItem, totalPayment, paymentView))
    }

    private fun showInstructionDialog(detail: PaymentDetail) {
        // Inflated with no parent, and again on every call, so each opening gets fresh views and
        // merchant rows never pile up from earlier openings.
        val view = layoutInflater.inflate(R.layout.layout_shop_transfer_instruction_dialog, null)
        val bottomSheet = BottomSheetDialog(this)
        bottomSheet.setContentView(view)

        val container = view.findViewById<LinearLayout>(R.id.ll_merchant)
        val labelName = view.findViewById<TextView>(R.id.tv_label_name)

        val totalItem = view.findViewById<TextView>(R.id.tv_total_item)
        val couponType = view.findViewById<TextView>(R.id.tv_coupon)
        val couponPrice = view.findViewById<TextView>(R.id.tv_coupon_price)
        val totalPayment = view.findViewById<TextView>(R.id.tv_total_payment)
        val adminFee = view.findViewById<TextView>(R.id.tv_admin_fee)
        val rlCoupon = view.findViewById<RelativeLayout>(R.id.rl_coupon)

        // The admin fee row is shown and the unique code row hidden; the fee is filled from
        // virtualAccount below.
        view.findViewById<View>(R.id.rlAdmin).show()
        view.findViewById<View>(R.id.rlUnqueCode).hide()

        detail.priceSummary.also {
            totalItem.text = formatCurrency(it.totalItem)
            totalPayment.text = formatCurrency(it.totalPayment)

            // coupon is a pair of label and amount. For example, an amount of 0 hides the coupon
            // row, while a label X with amount 5000 shows "Diskon X" and the formatted 5000.
            if (it.coupon.second.toDouble() != 0.0) {
                rlCoupon.show()
                couponType.text = "Diskon ${it.coupon.first}"
                couponPrice.text = formatCurrency(it.coupon.second)
            } else {
                rlCoupon.hide()
            }
        }
        adminFee.text = formatCurrency(detail.virtualAccount.adminFee)

        // A null merchant list leaves the merchant container empty. For each merchant, its item
        // rows are added to that merchant's own ll_item before the merchant view is added to
        // ll_merchant.
        detail.merchants?.forEach { merchant ->
            val merchantView = layoutInflater.inflate(R.layout.layout_shop_transfer_merchant, null)

            merchantView.findViewById<TextView>(R.id.tv_merchant_name).also {
                it.text = merchant.name
            }
            merchantView.findViewById<TextView>(R.id.tv_merchant_location).also {
                it.text = merchant.location
            }
            merchantView.findViewById<TextView>(R.id.tv_fee).also {
                it.setCurrencyText(merchant.fee)
            }
            // Shipper name first, then own delivery, otherwise the default shipper label
            merchantView.findViewById<TextView>(R.id.tv_fee_title).also {
                // For example, an empty shipperName with isShipper true gives the plain delivery
                // label, and with isShipper false gives the default shipper label.
                it.text = if (merchant.shipperName.length > 0) "${getString(R.string.label_shop_cart_delivery_by, merchant.shipperName)}"
                else if (merchant.isShipper) "${getString(R.string.label_shop_cart_delivery)}"
                else "${getString(R.string.label_shop_cart_delivery_shipper)}"
            }

            // A null item list leaves the merchant section with only its name, location and fee.
            merchant.items?.forEach { item ->
                val itemView = layoutInflater.inflate(R.layout.layout_shop_transfer_merchant_item, null)

                itemView.findViewById<TextView>(R.id.tv_item_name).also {
                    it.text = item.name
                }
                itemView.findViewById<TextView>(R.id.tv_item_each_price).also {
                    // Built by hand as "Rp ", the formatted number and " (pcs)", whereas the item
                    // total and merchant fee go through setCurrencyText.
                    it.text = "Rp ${formatNumber(item.eachPrice)} (pcs)"
                }
                itemView.findViewById<TextView>(R.id.tv_item_price).also {
                    it.setCurrencyText(item.price)
                }

                val contain = merchantView.findViewById<LinearLayout>(R.id.ll_item)
                contain.addView(itemView)
            }
            container.addView(merchantView)
        }

        // Tapping the name label is the dialog's own way to dismiss it, alongside the bottom
        // sheet's usual dismissal.
        labelName.setOnClickListener {
            bottomSheet.dismiss()
        }

        bottomSheet.show()
    }

    // Leaving this screen always opens the payment list
    override fun onBackPressed() {
        // super finishes this activity first, then the list is started from it.
        super.onBackPressed()
        startActivity(ShopPaymentListActivity.newIntent(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button is sent through onBackPressed so that both exits end on the payment list.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"

        /**
         * The payment id is stored under the same key that onCreate reads, so this is the way to
         * open the screen with an order loaded.
         */
        fun createIntent(context: Context, paymentId: String): Intent {
            return Intent(context, ShopPaymentConfirmActivity::class.java).apply {
                putExtra(ORDER_ID, paymentId)
            }
        }
    }
}
