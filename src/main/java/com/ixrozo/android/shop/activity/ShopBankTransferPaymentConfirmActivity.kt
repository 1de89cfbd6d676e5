/*
 * Shows a shop bank-transfer payment's details for the id passed in the ORDER_ID extra, driven by
 * a LiveData from ShopViewModel. onStart calls loadPaymentDetail, which switches between loading,
 * error and success states; on success, bindPaymentDetail fills in the countdown, header, bank
 * account, price rows, split total and bottom menu. The countdown timer and the observed LiveData
 * are kept in fields so that onStop and each reload can cancel or detach the old ones first.
 * Expanding the price card calls showOrderSummarySheet, which builds a bottom sheet of merchants
 * and their items. Confirming payment or going back opens the payment list.
 */
package com.ixrozo.android.shop.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError as handleDefaultError
import com.ixrozo.android.arch.extension.showMessage as handleDefaultErrorViaMessage
import com.ixrozo.android.arch.ext.hideErrorState
import com.ixrozo.android.arch.ext.hideLoadingState
import com.ixrozo.android.arch.ext.showErrorState
import com.ixrozo.android.arch.ext.showLoadingState
import com.ixrozo.android.base.presentation.ConfirmDialog.factory as IxrozoDialog
import com.ixrozo.android.base.presentation.DateFormatter
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.model.PaymentDetail
import kotlinx.android.synthetic.main.activity_payment_confirm_detail.*
import n.j.c.c.BackConfirmDialog
import com.ixrozo.common.extension.CurrencyFormatter
import core.modules.common.ext.gone
import core.modules.common.ext.visible
import app.shared.common.repository.AgreementRepository
import com.ixrozo.design.model.BottomMenuItem
import com.ixrozo.common.extension.CurrencyFormatter as NumberFormatter
import com.ixrozo.common.extension.CurrencyFormatter as PriceFormatter
import modules.core.main.order.status.PaymentStatusFormatter
import modules.core.main.payment.adapter.PaymentTransferItemsAdapter
import core.shared.app.order.instruction.presentation.model.InstructionData
import core.shared.app.order.instruction.presentation.model.InstructionItem as InstructionSectionItem
import modules.core.main.payment.model.SummaryRow
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.NumberFormat

class ShopBankTransferPaymentConfirmActivity : AppCompatActivity() {
    /**
     * Kept so that onStop and each new bind can cancel the running countdown before another one
     * starts.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds the LiveData observed last, so its observers can be removed before a reload observes a
     * fresh one.
     */
    private var paymentDetailLiveData: LiveData<*>? = null

    private val viewModel: ShopViewModel by viewModel()

    private val agreementRepository: AgreementRepository by inject()

    /**
     * Back navigation finishes the default handling and then also starts the payment list screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        openPaymentList()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home button goes through onBackPressed, so it also ends on the payment list.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_confirm_detail)
        // The layout is shared with the order's transfer confirmation: its views are not this screen's.
        listOf(countdown_timer, order_header, payment_total_detail, btn_confirm, bottom_menu).forEach { it.gone() }

        ToolbarHelper.setupToolbar(this)

        // Tapping opens a confirm dialog whose message comes from agreementRepository. Only its
        // positive action opens the payment list.
        btn_already_paid.setOnClickListener {

            IxrozoDialog.create(
                this, ConfirmDialogParams(
                    getString(R.string.label_bank_confirm),
                    agreementRepository.getConfirmationMessage(),
                    negativeBtnLabel = getString(R.string.button_already_pay),
                    positiveBtnClick = {
                        openPaymentList()
                    }
                )
            ).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // The key matches the extra written by create; a missing extra becomes an empty id.
        // Because this runs on every onStart, the detail reloads each time the screen returns to
        // the foreground.
        val paymentId = intent.getStringExtra("ORDER_ID")
        loadPaymentDetail(paymentId.orEmpty())
    }

    override fun onStop() {
        super.onStop()
        // Stops the ticks while hidden. The reload in the next onStart builds a new timer.
        countDownTimer?.cancel()
    }

    private fun loadPaymentDetail(paymentId: String) {
        // Without this, each onStart or retry would add another observer, and one result would be
        // bound several times.
        paymentDetailLiveData?.removeObservers(this)
        viewModel.getPaymentDetail(paymentId).also { paymentDetailLiveData = it }.observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // A Loading resource carries a flag, so the same branch both shows and clears
                    // the loading layout.
                    if (it.isLoading) {
                        cl_parent.showLoadingState(R.layout.layout_loading_default_detail)
                    } else {
                        cl_parent.hideLoadingState()
                    }
                }
                is Resource.Success -> {
                    bindPaymentDetail(it.data)
                }
                is Resource.Failure -> {
                    // handleDefaultError receives a block that shows an error state whose retry
                    // hides the state and calls this method again with the same id.
                    handleDefaultError(it.error) {
                        cl_parent.showErrorState {
                            onRetry {
                                cl_parent.hideErrorState()
                                loadPaymentDetail(paymentId)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun openPaymentList() {
        startActivity(ShopPaymentListActivity.newIntent(this))
    }

    /**
     * Binds detail payment to the widget UI.
     */
    private fun bindPaymentDetail(paymentDetail: PaymentDetail) {
        val paymentHeader = paymentDetail.header
        val priceSummary = paymentDetail.priceSummary
        val virtualAccount = paymentDetail.virtualAccount

        val timeRemainingInMillis: Long

        // The remaining time comes from the payload's expiredAt minus its currentTime, not from
        // the device clock. An expired payment shows 00:00:00 and starts no timer.
        if (!paymentDetail.isExpired) {
            timeRemainingInMillis = paymentDetail.expiredAt.millis - paymentDetail.currentTime.millis
            // Cancels any timer left from an earlier bind so two timers never write to the same
            // view.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(timeRemainingInMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 3,725,000 ms left gives hours 3,725,000 / 3,600,000 = 1, minutes 62
                    // % 60 = 2, seconds 3,725 % 60 = 5, shown as 01:02:05 after zero-padding.
                    val hours: Long = (millisUntilFinished / (1000 * 60 * 60)) % 24
                    val minutes: Long = (millisUntilFinished / (1000 * 60)) % 60
                    val seconds: Long = (millisUntilFinished / 1000) % 60
                    countdownTimerAtom.setCountdownTime(
                        String.format("%1\$02d", hours),
                        String.format("%1\$02d", minutes),
                        String.format("%1\$02d", seconds)
                    )
                }

                override fun onFinish() {
                }

            }
            countDownTimer?.start()
        } else {
            countdownTimerAtom.setCountdownTime(
                String.format("%1\$02d", 0),
                String.format("%1\$02d", 0),
                String.format("%1\$02d", 0)
            )
        }

        // Safe call: the header block runs only when orderHeader is not null.
        orderHeader?.let {
            // Order id
            it.setOrderId(paymentHeader.paymentId, getString(R.string.label_payment_id))

            // Payment date
            it.setOrderCreatedDate(DateFormatter.format(paymentHeader.createdAt, this))

            // Order status label
            it.setStatus(paymentHeader.status, PaymentStatusFormatter.format(paymentHeader.statusCode))

            // Copy on click listener
            it.setCopyClickListener {
                // Hands the payment id to BackConfirmDialog.copyToClipboard, then shows the
                // copy_payment_id string through handleDefaultErrorViaMessage.
                BackConfirmDialog.copyToClipboard(this, paymentHeader.paymentId)
                handleDefaultErrorViaMessage(getString(R.string.copy_payment_id))
            }
        }

        bank_account_number.setBankAccountName(virtualAccount.bankName.toUpperCase())
        bank_account_number.setBankAccountNo(virtualAccount.accountNumber)
        bank_account_number.setBankAccountImage(virtualAccount.image)
        bank_account_number.setOnClickCopyBankNo {
            handleDefaultErrorViaMessage(getString(R.string.copy_bank_account_number))
        }

        // For transfer confirmation
        val orderItems = mutableListOf(
            SummaryRow(
                "",
                getString(R.string.label_shop_cart_total),
                "",
                priceSummary.subtotal,
                ""
            ),
            SummaryRow(
                "",
                if (paymentDetail.isCompanyDelivery)
                    getString(R.string.label_shop_cart_delivery)
                else getString(
                    R.string.label_shop_cart_delivery_shipper
                ),
                "",
                priceSummary.deliveryFee,
                ""
            )
        )

        // discount is a pair: the first value is appended to the label and the second is the
        // amount. The row is added only for a non-zero amount, and it is the only row whose first
        // argument is "discount".
        if (priceSummary.discount.second != 0.0) {
            orderItems.add(
                SummaryRow(
                    "discount",
                    "${getString(R.string.label_discount)} ${priceSummary.discount.first}",
                    "",
                    priceSummary.discount.second,
                    ""
                )
            )
        }

        orderItems.add(
            SummaryRow(
                "",
                getString(R.string.label_unique_code),
                "",
                priceSummary.uniqueCode,
                ""
            )
        )

        // The formatted unique code is used only for its length. It sets how many trailing
        // characters of the formatted total are split off.
        val indexToSplit = NumberFormatter.format(priceSummary.uniqueCode)
        val priceString = NumberFormatter.format(priceSummary.totalPayment)

        // Example: if the total formats as "150.123" and the unique code as "123", priceToSplit is
        // "150." and uniqueCode is "123". This assumes the unique-code string is no longer than
        // the total string, otherwise substring throws.
        val priceToSplit = priceString.substring(0, priceString.length - indexToSplit.length)
        val uniqueCode = priceString.substring(priceString.length - indexToSplit.length)

        payment_detail.setOrderItemsAdapter(PaymentTransferItemsAdapter(orderItems.toList()))
        // Set value to tooltip description
        val description = getString(
            R.string.label_shop_tooltip_unique_number,
            indexToSplit.replace(".", "").length.toString()
        )
        payment_detail.setTooltipDescription(description)
        payment_detail.setPrices(priceToSplit, uniqueCode)
        payment_detail.setOnClickCopyBankNo {
            // Display only rounded digits
            val numberFormatter = NumberFormat.getInstance()
            numberFormatter.maximumFractionDigits = 0
            numberFormatter.isGroupingUsed = false
            val unformattedTotalPrice = numberFormatter.format(priceSummary.totalPayment)

            BackConfirmDialog.copyToClipboard(this, unformattedTotalPrice)
            handleDefaultErrorViaMessage(getString(R.string.copy_total_payment))
        }
        payment_detail.setOnExpandLayoutClickListener {
            // The full PaymentDetail is captured, so the sheet always reflects the last bound
            // result.
            showOrderSummarySheet(paymentDetail)
        }

        static_bottom_menu.setMenuItems(
            listOf(
                BottomMenuItem(
                    getString(R.string.label_how_to_pay),
                    R.drawable.ic_common_activity_information_color
                ) {
                    // A RechargeViewModel is created on each tap through ViewModelFactory with the
                    // application, outside the activity's Koin-provided viewModel.
                    val viewModel =
                        ViewModelFactory(this.application).create(
                            RechargeViewModel::class.java
                        )
                    startActivity(
                        viewModel.createInstructionIntent(
                            this, InstructionData(
                                virtualAccount.title, virtualAccount.image,
                                paymentDetail.virtualAccount.instructions.map {
                                    // Each virtual-account instruction becomes an
                                    // InstructionSectionItem with its title and steps, inside
                                    // InstructionData that also carries the account title and
                                    // image.
                                    InstructionSectionItem(it.title, it.steps)
                                }
                            )
                        )
                    )
                }
            ).toTypedArray()
        )
    }

    /**
     * Shows bottom sheet that contains order data summary.
     *
     * @param paymentDetail Entity that contains the price summary and the merchant orders with their items.
     */
    @SuppressLint("InflateParams")
    private fun showOrderSummarySheet(paymentDetail: PaymentDetail) {
        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        val subview = layoutInflater.inflate(R.layout.layout_shop_transfer_instruction_dialog, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(subview)

        val lnlMerchants = subview.findViewById<LinearLayout>(R.id.ll_merchant)
        val tvLabelTitle = subview.findViewById<TextView>(R.id.tv_label_name)
        val tvTotalItem = subview.findViewById<TextView>(R.id.tv_total_item)
        val tvCouponTitle = subview.findViewById<TextView>(R.id.tv_coupon)
        val tvCouponTotal = subview.findViewById<TextView>(R.id.tv_coupon_price)
        val tvUniqueCode = subview.findViewById<TextView>(R.id.tv_unique_code)
        val tvTotalPaymentNow = subview.findViewById<TextView>(R.id.tv_total_payment)
        val rlCoupon = subview.findViewById<RelativeLayout>(R.id.rl_coupon)

        // Update price summary
        val priceSummary = paymentDetail.priceSummary

        tvTotalItem.text = PriceFormatter.format(priceSummary.subtotal)
        tvUniqueCode.text = PriceFormatter.format(priceSummary.uniqueCode)
        tvTotalPaymentNow.text = PriceFormatter.format(priceSummary.totalPayment)

        // The same non-zero discount rule as in bindPaymentDetail decides whether the coupon row
        // is visible.
        if (priceSummary.discount.second != 0.0) {
            rlCoupon.visible()
            tvCouponTitle.text = "Diskon " + priceSummary.discount.first
            tvCouponTotal.text = PriceFormatter.format(priceSummary.discount.second)
        } else {
            rlCoupon.gone()
        }

        // Null merchantOrders or null items simply add no views. Each merchant view gets its item
        // views appended to its own ll_item before being added to ll_merchant.
        paymentDetail.merchantOrders?.forEach {
            val subSubView = layoutInflater.inflate(R.layout.layout_shop_transfer_merchant, null)
            subSubView.findViewById<TextView>(R.id.tv_merchant_name).text = it.name
            subSubView.findViewById<TextView>(R.id.tv_merchant_location).text = it.location
            CurrencyFormatter.setCurrency(subSubView.findViewById(R.id.tv_fee), it.fee)
            subSubView.findViewById<TextView>(R.id.tv_fee_title)?.let { tv_fee_title ->
                tv_fee_title.text = if (it.courierName.isNotEmpty()) {
                    getString(
                        R.string.label_shop_cart_delivery_by,
                        it.courierName
                    )
                } else if (it.isFreeDelivery) {
                    getString(R.string.label_shop_cart_delivery)
                } else {
                    getString(
                        R.string.label_shop_cart_delivery_shipper
                    )
                }
            }

            it.items?.forEach { item ->
                val subSubSubView =
                    layoutInflater.inflate(R.layout.layout_shop_transfer_merchant_item, null)
                subSubSubView.findViewById<TextView>(R.id.tv_item_name).text = item.name
                subSubSubView.findViewById<TextView>(R.id.tv_item_each_price).text =
                    "Rp " + NumberFormatter.format(item.eachPrice) + " (pcs)"

                CurrencyFormatter.setCurrency(subSubSubView.findViewById(R.id.tv_item_price), item.price)
                subSubView.findViewById<LinearLayout>(R.id.ll_item).addView(subSubSubView)
            }

            lnlMerchants.addView(subSubView)
        }

        // Safe call, so if the sheet's layout has no tv_label_name, no dismiss handler is
        // attached.
        tvLabelTitle?.setOnClickListener {
            // Dismisses the sheet. Each expand tap builds and shows a new dialog.
            dialog.dismiss()
        }

        dialog.show()
    }

    companion object {
        /**
         * Builds the intent this screen expects, storing the payment id under the "ORDER_ID" key
         * that onStart reads.
         */
        fun create(context: Context, paymentId: String): Intent {
            val intent = Intent(context, ShopBankTransferPaymentConfirmActivity::class.java)
            intent.putExtra("ORDER_ID", paymentId)
            return intent
        }
    }
}
