/*
 * Shows the payment details for an agent-point order and keeps them current. Each onStart reads
 * the order id from the launch intent and observes the view model's order LiveData. That stream
 * drives a loading layout, the bound order details, or an error view whose retry observes again.
 * Binding fills the header, expiry, amount and bank-account views, starts a one-second countdown
 * to the order's expiry, and sets click handlers for copying, agent details, instructions and
 * support. Leaving with back opens the result screen that the recharge view model builds for the
 * same order.
 */
package com.ixrozo.android.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import android.widget.Button
import android.widget.TextView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.directory.activity.DirectoryNearbyActivity
import com.ixrozo.android.directory.activity.DirectoryNearbyDetailActivity
import com.ixrozo.android.directory.model.DirectoryNearbyItem
import com.ixrozo.android.order.common.widget.contactcs.ContactCsCustomView
import com.ixrozo.android.order.common.widget.orderheader.OrderHeaderCustomView
import com.ixrozo.android.order.instruction.InstructionFinpayActivity
import com.ixrozo.android.order.instruction.model.FinpayInstruction
import com.ixrozo.android.order.instruction.model.FinpayInstructionItem
import com.ixrozo.android.payment.widget.PaymentDetailDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.selfhelp.activity.SelfhelpHistoryDetailActivity
import com.ixrozo.design.atom.timer.CountDownTimerAtom
import java.text.DecimalFormat
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import core.app.payment.PaymentConfirmViewModel
import lib.mobile.app.feature.order.presentation.model.OrderHeaderViewModel
import core.app.payment.entity.OrderDetail
import n.j.c.c.BackConfirmDialog
import com.ixrozo.common.extension.CurrencyFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel

class AgentPointPaymentConfirmActivity : AppCompatActivity() {

    /**
     * Only one timer runs at a time: binding cancels the old one before creating a new one, and
     * onDestroy cancels it for good.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The order stream currently observed, kept so that a later observeOrder call can detach it
     * before subscribing to a fresh one.
     */
    private var orderLiveData: LiveData<*>? = null
    private val viewModel: PaymentConfirmViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_point_payment_confirm)
        ToolbarHelper.setupToolbar(this)
    }

    private fun observeOrder(orderId: String) {
        // Both onStart and retry call this, so without removing the old stream's observers each
        // call would add another and bind the order more than once.
        orderLiveData?.removeObservers(this)
        viewModel
            .loadOrder(orderId)
            .also { orderLiveData = it }
            .observe(
                this,
                Observer { resource ->
                    resource?.let {
                        if (it is Resource.Loading) {
                            // Loading resources carry a flag: true overlays the default detail
                            // loading layout on cl_parent, and false removes it.
                            if (it.isLoading) {
                                ViewStateUtils.showLoadingLayout(
                                    findViewById<ConstraintLayout>(R.id.cl_parent)!!,
                                    R.layout.layout_loading_default_detail
                                )
                            } else {
                                ViewStateUtils.hideLoadingLayout(findViewById<ConstraintLayout>(R.id.cl_parent)!!)

                            }
                        } else if (it is Resource.Success) {
                            // A success is expected to carry data; a null payload throws here.
                            bindOrderDetail(it.data!!)
                        } else if (it is Resource.Failure) {
                            // The error handler receives setupRetry as its callback, so the error
                            // view can offer a retry.
                            ErrorHandler.handle(this, it.error) { setupRetry() }
                        }
                    }
                }
            )
    }

    /**
     * Installs a retry action on cl_parent's error scope; on retry it clears the error view and
     * observes the order again, using the id from the launch intent.
     */
    private fun setupRetry() {
        findViewById<ConstraintLayout>(R.id.cl_parent)
            ?.let {
                ViewStateUtils.withErrorScope(it) {
                    onRetry {
                        findViewById<ConstraintLayout>(R.id.cl_parent)?.let {
                            ViewStateUtils.clearError(it)
                        }
                        val orderId = intent.getStringExtra(ORDER_ID)!!
                        observeOrder(orderId)
                    }
                }
            }
    }

    private fun bindOrderDetail(order: OrderDetail) {
        // The info, price and bank sections are read once per bind and captured by the click
        // handlers below, so the handlers use the data from the latest bind.
        val info = order.info()
        val price = order.price()
        val bank = order.bank()

        // The timer length is the time left until the order's expiry, in milliseconds.
        val diffInMillis =
            order.expiresAt().millis - order.currentDate().millis
        // Each new order emission restarts the countdown from the fresh expiry instead of letting
        // two timers update the same view.
        countDownTimer?.cancel()
        // Ticks once a second. If the expiry has already passed, the length is zero or negative
        // and Android's CountDownTimer calls onFinish without ticking, so the countdown view is
        // not updated.
        countDownTimer = object : CountDownTimer(diffInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<CountDownTimerAtom>(R.id.countdown_timer)?.apply {
                    // For example, with 5,025,000 ms left: 5025000/3600000 = 1 hour, 5025000/60000
                    // = 83 and 83 % 60 = 23 minutes, and 5025 % 60 = 45 seconds, passed as "01",
                    // "23", "45". The % 24 drops whole days, so 25 hours left shows as "01".
                    val hour = String.format("%1$02d", millisUntilFinished / 3600000 % 24)
                    val minute = String.format("%1$02d", millisUntilFinished / 60000 % 60)
                    val seconds = String.format("%1$02d", millisUntilFinished / 1000 % 60)
                    setCountdownTime(hour, minute, seconds)
                }
            }

            override fun onFinish() {

            }
        }
        countDownTimer?.start()

        findViewById<OrderHeaderCustomView>(R.id.order_header)
            ?.apply {
                bindViewModel(OrderHeaderViewModel(info.orderId(), info.time(), info.status()))
                setCopyClickListener {
                    BackConfirmDialog.copyToClipboard(
                        this@AgentPointPaymentConfirmActivity,
                        info.orderId()
                    )
                    ErrorHandler.showMessage(this@AgentPointPaymentConfirmActivity, "Order ID tersalin")
                }
            }

        findViewById<TextView>(R.id.tv_expired_time)
            ?.apply {
                val dt = order.expiresAt()
                val (date, time) = ActivityUtils.formatDateTime(dt, this@AgentPointPaymentConfirmActivity)
                text = "$date ($time)"
            }

        findViewById<TextView>(R.id.tv_total_payment)
            ?.apply {
                CurrencyFormatter.setPrice(this, price.sellPrice())
            }


        findViewById<TextView>(R.id.tv_account_number)
            ?.apply {
                text = bank.accountNumber()
            }

        findViewById<TextView>(R.id.tv_account_name)
            ?.apply {
                text = bank.accountName()
            }

        findViewById<ConstraintLayout>(R.id.cl_agent)
            ?.apply {
                setOnClickListener {
                    // Nothing opens when the bank has no directory entry; otherwise its fields are
                    // copied into a DirectoryNearbyItem for the detail screen.
                    bank
                        .directory()
                        ?.run {
                            DirectoryNearbyItem(
                               "",
                                name(),
                                phone(),
                                address(),
                                district(),
                                latitude(),
                                id(),
                                type(),
                                city(),
                                province(),
                                postalCode(),
                                description(),
                                mapUrl()


                            )
                        }
                        ?.let {
                            startActivity(
                                DirectoryNearbyDetailActivity.newIntent(
                                    this@AgentPointPaymentConfirmActivity,
                                    it
                                )
                            )
                        }
                }
            }

        findViewById<TextView>(R.id.tv_copy_amount)
            ?.apply {
                setOnClickListener {
                    // Fractions are rounded away and no grouping separators are added, so 25000
                    // copies as "25000".
                    val decimalFormat = DecimalFormat.getInstance()
                    decimalFormat.maximumFractionDigits = 0
                    decimalFormat.isGroupingUsed = false
                    val result = decimalFormat.format(price.sellPrice())
                    BackConfirmDialog.copyToClipboard(
                        this@AgentPointPaymentConfirmActivity,
                        result
                    )
                    ErrorHandler.showMessage(this@AgentPointPaymentConfirmActivity, "Jumlah pembayaran tersalin")
                }
            }

        findViewById<TextView>(R.id.tv_copy_account_number)
            ?.apply {
                setOnClickListener {
                    BackConfirmDialog.copyToClipboard(
                        this@AgentPointPaymentConfirmActivity,
                        bank.accountNumber()
                    )
                    ErrorHandler.showMessage(this@AgentPointPaymentConfirmActivity, "Nomor rekening tersalin")
                }
            }

        findViewById<ContactCsCustomView>(R.id.contact_cs)
            ?.apply {
                setOnClickListener {
                    // Unlike onStart, a missing order id is tolerated here and the click simply
                    // does nothing.
                    val orderId = intent.getStringExtra(ORDER_ID)
                    orderId?.let {
                        startActivity(
                            SelfhelpHistoryDetailActivity.createIntent(
                                this@AgentPointPaymentConfirmActivity,
                                it

                            )
                        )
                    }
                }
            }

        findViewById<Button>(R.id.btn_payment_detail)
            ?.apply {
                setOnClickListener {
                    val dialog = PaymentDetailDialog.newInstance(this@AgentPointPaymentConfirmActivity, price)
                    dialog.show()
                }

            }

        findViewById<Button>(R.id.btn_payment_instruction)
            ?.apply {
                setOnClickListener {
                    // Each bank instruction becomes a FinpayInstructionItem with its title,
                    // description and id, keeping the list order.
                    val items = bank.instructions()
                        .map { FinpayInstructionItem(it.title(), it.description(), it.id()) }
                    val instruction = FinpayInstruction(items)
                    startActivity(InstructionFinpayActivity.newIntent(this@AgentPointPaymentConfirmActivity, instruction))
                }
            }

        findViewById<TextView>(R.id.tv_find_agent)
            ?.setOnClickListener {
                startActivity(
                    DirectoryNearbyActivity.newIntent(
                        this@AgentPointPaymentConfirmActivity
                    )
                )
            }
    }

    /**
     * After the default back handling, the screen from the recharge view model's resultIntent for
     * this order id is started; a missing order id throws here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val factory = ViewModelFactory(application)
        val vm = factory.get(RechargeViewModel::class.java)
        val orderId = intent.getStringExtra(ORDER_ID)!!
        startActivity(vm.resultIntent(this, orderId))
    }

    /**
     * The toolbar home arrow takes the same path as back, including opening the result screen.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Runs every time the activity becomes visible, so the order is reloaded and rebound after
     * returning from any screen opened here; a missing order id throws.
     */
    override fun onStart() {
        super.onStart()
        val orderId = intent.getStringExtra(ORDER_ID)!!
        observeOrder(orderId)
    }

    /**
     * Cancelling before destruction stops ticks from looking up views of a destroyed activity and
     * drops the reference to the timer.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    companion object Launcher {

        private const val ORDER_ID = "ORDER_ID"

        /**
         * Builds the only intent shape this screen reads, with the order id stored under a private
         * key.
         */
        fun newIntent(context: Context, orderId: String): Intent {
            val intent = Intent(context, AgentPointPaymentConfirmActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            return intent
        }
    }
}
