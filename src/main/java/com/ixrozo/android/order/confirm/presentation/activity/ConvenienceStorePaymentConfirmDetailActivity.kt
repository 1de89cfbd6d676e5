/*
 * Shows the payment confirmation for one order. On every start it fetches a PaymentConfirm through
 * the view model and shows a loading layout or a retryable error state while the fetch is pending
 * or fails. On success it fills the header views, starts a countdown to expiry and rebuilds the
 * adapter's list of title, amount, instruction and button items. The order ID is kept only in the
 * launch intent extra and is read again wherever it is needed. The fetch observer and the
 * countdown timer are both replaced on each bind, and the timer is cancelled in onStop.
 */
package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hide
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.showErrorState
import com.ixrozo.android.arch.extension.showLayout
import com.ixrozo.android.base.presentation.bankLabel
import com.ixrozo.android.base.presentation.dateTimeLabel
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.order.instruction.model.FinpayInstruction
import com.ixrozo.android.order.instruction.model.FinpayInstructionItem
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_convenience_store_payment_confirm.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import lib.core.base.navigation.RechargeViewModel
import shared.core.app.order.PaymentConfirmViewModel
import shared.core.app.order.adapter.PaymentAdapter
import shared.core.app.order.adapter.item.AmountItem
import shared.core.app.order.adapter.item.ButtonItem
import shared.core.app.order.adapter.item.InstructionItem
import shared.core.app.order.adapter.item.TitleItem
import shared.core.app.order.dialog.payment.detail.PaymentDetailDialogs
import shared.core.app.order.model.PaymentConfirm
import shared.core.app.order.summary.payment.model.PaymentSummaryArgs
import shared.core.app.order.summary.payment.model.PaymentSummaryItem
import shared.core.app.status.StatusStyles
import n.j.c.c.BackConfirmDialog.copyToClipboard

class ConvenienceStorePaymentConfirmDetailActivity : AppCompatActivity() {

    companion object {
        private const val ORDER_ID = "ORDER_ID"

        /**
         * Every later lookup reads the order ID from the ORDER_ID extra set here, so the screen
         * should be launched through this intent.
         */
        fun createIntent(context: Context, orderId: String): Intent =
            Intent(context, ConvenienceStorePaymentConfirmDetailActivity::class.java)
                .putExtra(ORDER_ID, orderId)
    }

    /**
     * Kept so that a new bind or onStop can cancel the running timer. It is separate from the
     * countdownTimer view that shows the digits.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * The last LiveData returned by fetchPaymentConfirm, kept so its observers can be removed
     * before a new fetch.
     */
    private var paymentConfirmLiveData: LiveData<*>? = null

    private val viewModel: PaymentConfirmViewModel by viewModel()
    private val navigator: RechargeViewModel by inject()

    private val adapter by lazy { PaymentAdapter(mutableListOf()) }

    private fun observePaymentConfirm(orderId: String) {
        // Each call asks for a new LiveData, so observers on the old one are removed first;
        // otherwise a retry or a second onStart would bind results twice.
        paymentConfirmLiveData?.removeObservers(this)
        viewModel.fetchPaymentConfirm(orderId).also { paymentConfirmLiveData = it }.observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // A Loading resource carries a flag: true shows the loading layout and false
                    // hides the container.
                    if (it.isLoading) {
                        src?.showLayout(R.layout.layout_loading_default_detail)
                    } else {
                        src?.hide()
                    }
                }
                is Resource.Success -> {
                    bindPaymentConfirm(it.data)
                }
                is Resource.Failure -> {
                    // Errors go through handleError, with onFailedGetPaymentConfirm as the
                    // callback.
                    handleError(it.error, ::onFailedGetPaymentConfirm)
                }
            }
        })
    }

    private fun onFailedGetPaymentConfirm(t: Throwable) {
        src?.showErrorState {
            // Retry hides the error, reads the order ID from the intent again and restarts the
            // whole fetch.
            retry {
                src?.hideError()
                val orderId = intent.getStringExtra(ORDER_ID)
                observePaymentConfirm(orderId)
            }
        }
    }

    private fun bindPaymentConfirm(data: PaymentConfirm) {
        val order = data.order
        val summary = data.summary
        val method = data.method

        val bank = bankLabel(order.bankCode, this)
        // bankLabel returns a pair, shown here as "first (second)".
        val bankLabel = "${bank.first} (${bank.second})"

        tv_order_id?.text = "Order ID #${order.orderId}"
        iv_copy_oid?.setOnClickListener {
            copyToClipboard(this, order.orderId)
            val toast = Toast.makeText(this, getString(R.string.label_order_id_copied), Toast.LENGTH_SHORT)
            toast.show()
        }
        tv_acc_name?.text = bankLabel
        tv_status?.apply {
            text = context.getString(StatusStyles.labelRes(order.status))
            setBackgroundResource(StatusStyles.backgroundRes(order.status))
        }

        // Time left is measured from the server time in the response, not from the device clock.
        val expDelta = data.expiredAt.millis - data.serverTime.millis
        val wkt = dateTimeLabel(data.expiredAt, this)

        tv_remain_date.text = "${wkt.first} ${wkt.second}"


        // Any timer from an earlier bind is cancelled first, so two timers never write to the same
        // view.
        countDownTimer?.cancel()
        if (expDelta > 0) {
            countDownTimer = object : CountDownTimer(expDelta, 1000) {
                override fun onFinish() {
                    showPaymentExpired()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: 3,725,000 ms gives hours 1, minutes 62 (shown as 62 % 60 =
                    // 02) and seconds 5, displayed as 01:02:05.
                    val hours = millisUntilFinished / 3600000 % 24
                    val minutes = millisUntilFinished / 60000
                    val seconds = millisUntilFinished / 1000 % 60
                    countdownTimer?.apply {
                        setCountdownTime(
                            hour = String.format("%1\$02d", hours),
                            minute = String.format("%1\$02d", minutes % 60),
                            second = String.format("%1\$02d", seconds)
                        )
                    }
                }
            }.apply {
                start()
            }
        } else {
            // When the delta is zero or negative, the order has already expired: zeros are shown
            // and the expired state is shown at once.
            countdownTimer?.setCountdownTime(hour = "00", minute = "00", second = "00")
            showPaymentExpired()
        }

        // The list is rebuilt from scratch on each success, in a fixed order: total title, amount
        // row, method title, instructions, then the button.
        val items = mutableListOf<MetaItem>()
        items.add(TitleItem(getString(R.string.label_total_payment)))
        val total = summary.total
        items.add(
            AmountItem(total, getString(R.string.label_payment_detail)) {
                // Tapping the amount opens a dialog built from the summary, with each summary item
                // mapped into a PaymentSummaryItem.
                PaymentDetailDialogs.create(
                    this,
                    PaymentSummaryArgs(
                        total = summary.total,
                        items = summary.items.map {
                            PaymentSummaryItem(
                                label = it.label,
                                name = it.name,
                                quantity = it.quantity,
                                price = it.price
                            )
                        }
                    )
                ).show()
            }
        )
        items.add(TitleItem(getString(R.string.label_payment_bank_confirm_via)))
        items.add(
            InstructionItem(
                title = method.name,
                instructions = method.instructions.map { it.value ?: "" },
                help = getString(R.string.label_payment_term),
                details = Pair(method.instructions.isNotEmpty()) {
                    val fp = FinpayInstruction(items = method.instructions.map {
                        FinpayInstructionItem(
                            title = it.title,
                            subtitle = it.subtitle,
                            value = it.value
                        )
                    })
                    // The navigator builds the intent for the full instruction screen from the
                    // mapped FinpayInstruction.
                    startActivity(navigator.instructionIntent(this, fp))
                }
            )
        )
        items.add(
            ButtonItem {
                // The button opens the navigator's home intent for this order ID.
                val oid = intent.getStringExtra(ORDER_ID)
                startActivity(navigator.homeIntent(this, oid))
            }
        )
        // The adapter is cleared before the new items are set, so items from an earlier bind do
        // not stay in the list.
        adapter.clear()
        adapter.setItems(items)
    }

    /**
     * Reuses the error-state view, but with a title and description only and no retry action.
     */
    private fun showPaymentExpired() {
        src?.showErrorState {
            title(getString(R.string.label_payment_expired_title))
            description(getString(R.string.label_payment_expired_desc))
        }
    }

    /**
     * After the default back handling, the order detail screen is opened for the same order.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val oid = intent.getStringExtra(ORDER_ID)
        startActivity(OrderDetailActivity.newIntent(this, oid))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convenience_store_payment_confirm)
        setupToolbar()

        rvItems?.apply {
            // The adapter is attached once here; later binds only replace its items.
            adapter = this@ConvenienceStorePaymentConfirmDetailActivity.adapter
            isNestedScrollingEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up button takes the same path as back, so it also opens order detail.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onStart() {
        super.onStart()
        val oid = intent.getStringExtra(ORDER_ID)
        // Fetching in onStart refreshes the data each time the screen becomes visible again, which
        // pairs with the timer cancel in onStop.
        observePaymentConfirm(oid)
    }

    override fun onStop() {
        super.onStop()
        // Stops the ticks while the activity is not visible; the next bind after onStart starts a
        // fresh timer.
        countDownTimer?.cancel()
    }
}
