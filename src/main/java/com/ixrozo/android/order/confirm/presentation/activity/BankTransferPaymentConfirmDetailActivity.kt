/*
 * Shows the payment details of a bank-transfer order and lets the user confirm that the transfer
 * was made. The order id arrives in the ORDER_ID extra set by createIntent. Each onStart observes
 * the order detail from OrderViewModel, and a successful result fills the header, bank account,
 * split total, countdown and bottom menu in bindOrderDetail. The confirm button opens an agreement
 * dialog whose positive action calls confirmPayment, which opens the order detail screen on
 * success. The timer and the LiveData are kept in fields so that a later load, a retry or onStop
 * can cancel or detach them.
 */
package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideErrorView
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingView
import com.ixrozo.android.arch.extension.showErrorView
import com.ixrozo.android.arch.extension.showLoading as showLoadingView
import com.ixrozo.android.arch.extension.toast as showToast
import com.ixrozo.android.base.presentation.DialogHelper as DialogBuilder
import com.ixrozo.android.base.presentation.DialogParams
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.base.presentation.formatOrderDate
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.design.atom.timer.CountDownTimerAtom
import com.ixrozo.design.component.BankAccountNumberComponent
import com.ixrozo.design.component.OrderHeaderComponent
import com.ixrozo.design.component.PaymentTotalDetailComponent
import com.ixrozo.design.component.StaticBottomMenuComponent
import core.shared.app.order.OrderViewModel
import core.shared.app.order.adapter.OrderItemsAdapter
import core.shared.app.order.instruction.presentation.model.InstructionData
import core.shared.app.order.instruction.presentation.model.InstructionItem
import core.shared.app.order.model.BankAccount
import core.shared.app.order.model.OrderDetail
import core.shared.app.order.model.OrderHeader
import core.shared.app.order.model.OrderPrice
import core.shared.app.status.StatusParser
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.core.common.util.textToClipBoard as copyToClipboard
import com.ixrozo.design.model.BottomMenuItem as StaticMenuItem
import app.shared.common.repository.AgreementRepository
import com.ixrozo.common.extension.formatCurrency as formatToRupiahCurrency
import java.text.DecimalFormat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class BankTransferPaymentConfirmDetailActivity : AppCompatActivity() {
    /**
     * Its setLoading is driven only by the Loading states of confirmPayment; being lazy, it is
     * built on first use, after the activity exists.
     */
    private val dialogBuilder
        by lazy { LoadingDialog(this) }

    /**
     * Used only by onBackPressed; the other navigation calls each build their own
     * RechargeViewModel through ViewModelFactory.
     */
    private val navigator
        by lazy { ViewModelFactory(application).create(RechargeViewModel::class.java) }

    /**
     * Supplies the agreement text shown in the confirm dialog.
     */
    private val settings: AgreementRepository
        by inject()

    private val orderViewModel: OrderViewModel by viewModel()

    /**
     * Held so that bindOrderDetail can cancel the old timer before starting a new one, and so that
     * onStop can stop the ticks.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Remembers the last order-detail LiveData so that its observers can be removed before a new
     * request is observed.
     */
    private var orderDetailLiveData: LiveData<*>? = null

    /**
     * Reads ORDER_ID with !!, so a missing extra throws here. Loading toggles the loading dialog,
     * and Success opens the order detail. Failure goes to handleError, whose callback toasts the
     * error message or, if the message is null, the default toast.
     */
    private fun confirmPayment() {
        orderViewModel.confirmPayment(intent.getStringExtra("ORDER_ID")!!).observe(this, Observer {
            when (it) {
                is Resource.Loading -> dialogBuilder.setLoading(it.value)
                is Resource.Success -> startActivity(
                    ViewModelFactory(application).create(RechargeViewModel::class.java).intentToOrderDetail(
                        this,
                        intent.getStringExtra("ORDER_ID")!!
                    )
                )
                is Resource.Failure -> handleError(it.value, { err ->
                    err.message?.let { message -> showToast(message) } ?: showToast()
                })
            }
        })
    }

    private fun observeOrderDetail(orderId: String) {
        // Without this, every onStart or retry would add another observer, and stale emissions
        // would bind the views again.
        orderDetailLiveData?.removeObservers(this)
        orderViewModel.getOrderDetail(orderId).also { orderDetailLiveData = it }.observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // True shows the default detail loading layout over cl_parent; any other value
                    // hides it.
                    when (it.value) {
                        true -> findViewById<ConstraintLayout>(R.id.cl_parent)
                            .showLoadingView(R.layout.layout_loading_default_detail)
                        else -> findViewById<ConstraintLayout>(R.id.cl_parent).hideLoadingView()
                    }
                }
                is Resource.Success -> bindOrderDetail(it.value)
                is Resource.Failure -> handleError(it.value, { showErrorState() })
            }
        })
    }

    private fun showErrorState() {
        // Retry hides the error view and runs observeOrderDetail again, which detaches the failed
        // LiveData before making a new request.
        findViewById<ConstraintLayout>(R.id.cl_parent).showErrorView {
            onRetry {
                findViewById<ConstraintLayout>(R.id.cl_parent).hideErrorView()
                observeOrderDetail(intent.getStringExtra("ORDER_ID")!!)
            }
        }
    }

    private fun bindOrderDetail(orderDetail: OrderDetail) {
        val orderHeader: OrderHeader = orderDetail.orderHeader
        val orderItems: OrderPrice = orderDetail.orderItems
        val bankAccount: BankAccount = orderDetail.bankAccount

        // The remaining time comes from the two dates sent in the order detail, not from the
        // device clock: an expiry of 10:00:00 and a current time of 08:30:00 give 5,400,000 ms.
        val countDownTime = orderDetail.expiredDate.millis.minus(orderDetail.currentDate.millis)
        // bindOrderDetail runs on every successful emission, so the previous timer is cancelled
        // first to keep only one timer ticking.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countDownTime, 1000L) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                // For 5,400,000 ms this gives 1 hour, 30 minutes and 0 seconds, shown as 01, 30
                // and 00. The modulo 24 drops whole days, so 25 hours (90,000,000 ms) shows as 01.
                val hourWithoutDay = millisUntilFinished / 3600000 % 24
                val minutes = millisUntilFinished / 60000 % 60
                val seconds = millisUntilFinished / 1000 % 60
                findViewById<CountDownTimerAtom>(R.id.countdown_timer)
                    .setCountdownTime(
                        String.format("%1\$02d", hourWithoutDay),
                        String.format("%1\$02d", minutes),
                        String.format("%1\$02d", seconds)
                    )
            }

        }
        countDownTimer?.start()

        // Status text and color both come from StatusParser for the same status value; the copy
        // action puts the order id on the clipboard and confirms it with a toast.
        findViewById<OrderHeaderComponent>(R.id.order_header)?.run {
            setOrderId(orderHeader.orderId)
            setOrderCreatedDate(orderHeader.createdDate.formatOrderDate(this@BankTransferPaymentConfirmDetailActivity))
            setStatus(getString(StatusParser.parseStatusString(orderHeader.status)), StatusParser.parseStatusColor(orderHeader.status))
            setCopyClickListener {
                this@BankTransferPaymentConfirmDetailActivity.copyToClipboard(orderHeader.orderId)
                this@BankTransferPaymentConfirmDetailActivity.showToast(getString(R.string.copy_order_id))
            }
        }

        findViewById<BankAccountNumberComponent>(R.id.bank_account_number).run {
            setBankAccountName(bankAccount.bankName.toUpperCase())
            setBankAccountNo(bankAccount.accountNumber)
            setBankAccountImage(bankAccount.imageUrl)
            setOnClickCopyBankNo {
                this@BankTransferPaymentConfirmDetailActivity.showToast(getString(R.string.copy_bank_account_number))
            }
        }

        // Takes the price of the first item whose type is "unique"; when there is no such item,
        // the value becomes 0.0.
        var uniqueCode = orderItems.items.find { it.type == "unique" }?.price
        uniqueCode = uniqueCode ?: 0.0
        val itemTotalWithoutUniqueCode = orderItems.sellPrice
        val uniqueCodeStr = uniqueCode.formatToRupiahCurrency()
        var itemTotalWithoutUniqueCodeStr = itemTotalWithoutUniqueCode.formatToRupiahCurrency()
        // The length of the formatted unique code decides how many trailing characters of the
        // formatted total are split off. With a 10-character total and a 3-character code, the
        // first 7 characters go to itemTotalPriceStr and the last 3 to itemTotalUniqueCode.
        val uniqueCodeLength = uniqueCodeStr.length
        // The formatted total is split so its trailing unique-code digits are shown separately
        val itemTotalPriceStr = itemTotalWithoutUniqueCodeStr.substring(
            0,
            (itemTotalWithoutUniqueCodeStr.length - uniqueCodeLength)
        )
        val itemTotalUniqueCode = itemTotalWithoutUniqueCodeStr.substring(
            (itemTotalWithoutUniqueCodeStr.length - uniqueCodeLength)
        )

        findViewById<PaymentTotalDetailComponent>(R.id.payment_total_detail).run {
            setOrderItemsAdapter(OrderItemsAdapter(orderItems.items.toList()))
            // The digit count in the tooltip is the length of the formatted unique code with dots
            // removed; a code formatted as 1.234 gives 4.
            setTooltipDescription(
                getString(
                    R.string.label_tooltip_last_three_digit,
                    uniqueCodeStr.replace(".", "").length.toString()
                )
            )
            setPrices(itemTotalPriceStr, itemTotalUniqueCode)
            // The copied amount has no grouping and no fraction digits, so a sellPrice of 150123.0
            // is copied as 150123, which can be pasted straight into a banking app.
            setOnClickCopyBankNo {
                this@BankTransferPaymentConfirmDetailActivity.copyToClipboard(
                    DecimalFormat.getInstance().apply {
                        maximumFractionDigits = 0
                        isGroupingUsed = false
                    }.format(orderItems.sellPrice)
                )
                this@BankTransferPaymentConfirmDetailActivity.showToast(getString(R.string.copy_total_payment))
            }
        }

        // The first item opens the payment instructions, built from the bank account title and
        // image and one InstructionItem (title and steps) per bank instruction. The second item
        // opens customer service.
        findViewById<StaticBottomMenuComponent>(R.id.bottom_menu).setMenuItems(
            listOf(
                StaticMenuItem(
                    getString(R.string.label_how_to_pay),
                    R.drawable.ic_common_activity_information_color
                ) {
                    startActivity(
                        ViewModelFactory(application).create(RechargeViewModel::class.java).intentToPaymentInstruction(
                            this,
                            InstructionData(
                                bankAccount.title,
                                bankAccount.imageUrl,
                                bankAccount.instructions.map {
                                    InstructionItem(
                                        it.title,
                                        it.steps
                                    )
                                }
                            )
                        )
                    )
                },
                StaticMenuItem(
                    getString(R.string.label_kontak_cs),
                    R.drawable.ic_common_activity_cspeople_color
                ) {
                    startActivity(
                        ViewModelFactory(application).create(RechargeViewModel::class.java).intentToCustomerService(this)
                    )
                }
            ).toTypedArray()
        )
    }

    /**
     * super finishes this screen, and the order detail is then started, so leaving by back always
     * lands on the order detail for the same ORDER_ID.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            navigator.intentToOrderDetail(
                this,
                intent.getStringExtra("ORDER_ID")!!
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_confirm_detail)
        // The layout is shared with the shop's transfer confirmation: its views are not this screen's.
        listOf(R.id.countdownTimerAtom, R.id.orderHeader, R.id.payment_detail, R.id.static_bottom_menu, R.id.btn_already_paid)
            .forEach { findViewById<View>(it).visibility = View.GONE }
        // Must run after setContentView, because it works on the inflated layout.
        setupToolbar()

        // confirmPayment runs only from the dialog's positive action, after the user has seen the
        // agreement text.
        findViewById<IxrozoButton>(R.id.btn_confirm).setOnClickListener {
            DialogBuilder.create(
                this,
                DialogParams(
                    title = getString(R.string.label_bank_confirm),
                    description = settings.getAgreementText(),
                    positiveText = getString(R.string.button_already_pay),
                    positiveAction = { confirmPayment() }
                )
            ).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow goes through onBackPressed, so it also opens the order detail;
        // other items fall through to the default handling.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // The order is reloaded each time the screen becomes visible, so the status and countdown
        // are fresh after returning from another screen.
        observeOrderDetail(intent.getStringExtra("ORDER_ID")!!)
    }

    override fun onStop() {
        super.onStop()
        // Ticks stop while the screen is hidden; the next onStart loads the order again and starts
        // a new timer.
        countDownTimer?.cancel()
    }

    companion object {
        /**
         * Puts the order id under the ORDER_ID key that every non-null read in this activity
         * depends on.
         */
        fun createIntent(
            context: Context,
            orderId: String
        ): Intent {
            return Intent(context, BankTransferPaymentConfirmDetailActivity::class.java).apply {
                putExtra("ORDER_ID", orderId)
            }
        }
    }
}
