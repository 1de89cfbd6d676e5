/*
 * Shows one cashier order, picked by the ORDER_ID intent extra, and lets the user pay it off, edit
 * or delete it, print a receipt or open an invoice. onStart asks the injected view model for the
 * order detail, and each Success runs bindDetail, which fills the views and re-attaches the click
 * handlers so they capture the newest detail. Actions that change data, such as paying off,
 * editing or a child screen returning RESULT_OK, call observeOrder again to reload the screen.
 * Child screens are started through ActivityLauncher, whose onResult callbacks rely on
 * onActivityResult forwarding results to it.
 */
package com.ixrozo.android.pos.cashier.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import core.modules.common.ext.gone
import com.ixrozo.common.extension.setCurrencyText as setCurrencyWithSymbol
import core.modules.common.ext.visibility
import app.feature.pos.cashier.BluetoothViewModel
import app.lib.main.cashier.data.model.OrderDetail
import app.lib.main.cashier.data.model.OrderEntity
import app.lib.main.cashier.summary.adapter.SummaryModel
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.common.pos.print.HtmlPrinter as ReceiptPrinter
import app.lib.main.order.meta.ItemsAdapter
import app.lib.main.order.meta.item.HeaderItem
import app.lib.main.order.meta.item.ItemRow

import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.ext.hideErrorState
import com.ixrozo.android.arch.ext.hideLoadingState
import com.ixrozo.android.arch.ext.showErrorState
import com.ixrozo.android.arch.ext.showLoadingState
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.formatDateTime
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryDetailActivity
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.design.atom.card.OrderItemsCardCustomView

import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class CashierPPOBDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * Stores the id under "ORDER_ID". Every later read uses getIntExtra with that key and a
         * default of 0, so an intent built another way loads order 0.
         */
        fun createIntent(context: Context, orderId: Int): Intent {
            return Intent(context, CashierPPOBDetailActivity::class.java).apply {
                putExtra("ORDER_ID", orderId)
            }
        }
    }

    /**
     * Injected by Koin. It supplies the LiveData streams for the order detail, the invoice and the
     * payment-status update used below.
     */
    private val debtService: BluetoothViewModel by inject()

    /**
     * Stays null until onCreateOptionsMenu finds the toolbar action view. bindDetail only wires
     * the edit click when the field is already set, and later binds pick it up.
     */
    private var editActionView: TextView? = null

    /**
     * Handed to the order items card in onCreate and refilled by bindDetail on every load.
     */
    private val summaryModel by lazy {
        SummaryModel(arrayListOf())
    }
    /**
     * Backs rv_reference. bindDetail replaces its rows when the detail carries metadata.
     */
    private val itemsAdapter by lazy {
        ItemsAdapter(arrayListOf())
    }

    /**
     * Created on first use. It only shows or hides a loading dialog for the invoice and pay-off
     * requests, not for the order load.
     */
    private val dialogHelper by lazy {
        LoadingDialog(this)
    }

    /**
     * Maps each Resource state onto cl_parent. Loading toggles a skeleton layout, Success binds
     * the data, and Failure goes through handleError, which is given showError as its callback.
     */
    private fun observeOrder(orderId: Int) {
        debtService.getOrderDetail(orderId).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading) {
                        findViewById<ConstraintLayout>(R.id.cl_parent).showLoadingState(
                            R.layout.layout_loading_default_detail
                        )
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_parent).hideLoadingState()
                    }
                }
                is Resource.Success -> {
                    bindDetail(it.data)
                }
                is Resource.Failure -> {
                    // The callback swaps the content for an error state with a retry action.
                    handleError(it.exception, {
                        showError(it)
                    })
                }
            }
        })
    }

    private fun showError(throwable: Throwable) {
        findViewById<ConstraintLayout>(R.id.cl_parent).showErrorState {
            // Retry clears the error state before re-requesting, so the loading skeleton can take
            // its place.
            onRetry {
                findViewById<ConstraintLayout>(R.id.cl_parent).hideErrorState()
                observeOrder(intent.getIntExtra("ORDER_ID", 0))
            }
        }
    }

    /**
     * Called on every successful load, so each listener set here replaces the one from the
     * previous bind and captures this detail.
     */
    private fun bindDetail(detail: OrderDetail) {
        findViewById<TextView>(R.id.tv_date)?.text =
            DateTime(detail.date).formatDateTime(this).third
        findViewById<TextView>(R.id.tv_note)?.text = detail.note
        findViewById<TextView?>(R.id.tv_total)?.setCurrencyWithSymbol(detail.total)
        findViewById<TextView?>(R.id.tv_cost)?.setCurrencyWithSymbol(detail.cost)
        findViewById<TextView?>(R.id.tv_profit)?.setCurrencyWithSymbol(detail.profit)
        // The profit colour follows its sign: 0.0 gives black87, 12.5 gives green and -3.0 gives
        // red.
        if (detail.profit == 0.0) {
            findViewById<TextView?>(R.id.tv_profit)?.run {
                setTextColor(ContextCompat.getColor(this@CashierPPOBDetailActivity, R.color.black87))
            }
        } else {
            if (detail.profit > 0.0) {
                findViewById<TextView?>(R.id.tv_profit)?.run {
                    setTextColor(
                        ContextCompat.getColor(
                            this@CashierPPOBDetailActivity,
                            R.color.green
                        )
                    )
                }
            } else {
                findViewById<TextView?>(R.id.tv_profit)?.run {
                    setTextColor(ContextCompat.getColor(this@CashierPPOBDetailActivity, R.color.red))
                }
            }
        }

        // For type "expenses" the ll_action row is hidden; any other type shows it.
        if (detail.type == "expenses") {
            findViewById<LinearLayout>(R.id.ll_action).gone()
        } else {
            findViewById<LinearLayout>(R.id.ll_action).visibility()
        }

        // Only the exact status "paidoff" gets the green label and hides fl_edit; any other value
        // shows the red unpaid label and fl_edit.
        if (detail.paymentStatus == "paidoff") {
            findViewById<TextView>(R.id.tv_pay_status).run {
                text = getString(R.string.label_paid_off)
                setBackgroundResource(R.drawable.shape_green_round_3x)
            }
            findViewById<FrameLayout>(R.id.fl_edit).gone()
        } else {
            findViewById<TextView>(R.id.tv_pay_status).run {
                text = getString(R.string.label_not_paid_off)
                setBackgroundResource(R.drawable.shape_red_round_2)
            }
            findViewById<FrameLayout>(R.id.fl_edit).visibility()
        }

        // A contactId of 0 or below hides the contact block entirely.
        if (detail.contactId > 0) {
            findViewById<TextView>(R.id.tv_contact).text =
                "${detail.contactName} - ${detail.contactPhone}"
            findViewById<ConstraintLayout>(R.id.cl_contact).visibility()
        } else {
            findViewById<ConstraintLayout>(R.id.cl_contact).gone()
        }

        if (detail.hasContactDetail) {
            findViewById<ImageView>(R.id.iv_contact_arrow).visibility()
        } else {
            findViewById<ImageView>(R.id.iv_contact_arrow).gone()
        }

        // The click does nothing unless hasContactDetail is true. If the debt history screen
        // returns RESULT_OK, the order is reloaded.
        findViewById<ConstraintLayout>(R.id.cl_contact).setOnClickListener {
            if (detail.hasContactDetail) {
                ActivityLauncher.launch(
                    this,
                    POSDebtHistoryDetailActivity.createIntent(this, detail.contactId),
                    30000
                ) {
                    onResult { _, resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            observeOrder(intent.getIntExtra("ORDER_ID", 0))
                        }
                    }
                }
            }
        }

        // Clearing first keeps a reload from duplicating rows. When items is null the list stays
        // empty.
        summaryModel.clearItems()
        detail.items
            ?.let {
                summaryModel.addItems(
                    it
                )
            }

        // The label is shown whenever the view exists, and tapping it opens the order detail
        // screen with orderId as a string.
        findViewById<TextView?>(R.id.tv_order_id)?.run {
            val orderNumber = "Order ID #${detail.orderId}"
            detail.transactionId.also {
                visibility = View.VISIBLE
                text = orderNumber
                setOnClickListener {
                    startActivity(
                        OrderDetailActivity.newIntent(
                            this@CashierPPOBDetailActivity,
                            detail.orderId.toString()
                        )
                    )
                }
            }
        }

        // The list is visible only when metadata and its items are both non-null.
        findViewById<RecyclerView?>(R.id.rv_reference)?.run {
            visibility = if (detail.metadata?.items != null) View.VISIBLE else View.GONE
        }

        // For two metadata entries the adapter gets three rows: the "Nomor Referensi" header, then
        // one ItemRow per entry. Metadata with null items empties the adapter, while null metadata
        // leaves it unchanged.
        detail.metadata?.let {
            val metaItemList = (it.items?.let { listResponse ->
                listOf<MetaItem>(HeaderItem("Nomor Referensi"))
                    .plus(listResponse.map { meta ->
                        ItemRow(
                            meta.title,
                            meta.value,
                            meta.description
                        )
                    })
            } ?: listOf())
            itemsAdapter.clearItems()
            itemsAdapter.addItems(metaItemList)
        }

        findViewById<OrderItemsCardCustomView>(R.id.cv_order_items).setTotalOrderText(
            detail.total
        )

        // When needsRecord is true, the record screen must return RESULT_OK before printing;
        // otherwise the receipt prints straight away. The invoice button below follows the same
        // rule.
        findViewById<TextView>(R.id.tv_print)
            ?.setOnClickListener {
                if (detail.needsRecord) {
                    ActivityLauncher.launch(
                        this,
                        CashierPPOBRecordActivity.createIntent(
                            this,
                            intent.getIntExtra("ORDER_ID", 0).toString()
                        ),
                        30000
                    ) {
                        onResult { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                printReceipt()
                            }
                        }
                    }
                } else {
                    printReceipt()
                }
            }

        findViewById<TextView>(R.id.tv_invoice)
            ?.setOnClickListener {
                if (detail.needsRecord) {
                    ActivityLauncher.launch(
                        this,
                        CashierPPOBRecordActivity.createIntent(
                            this,
                            intent.getIntExtra("ORDER_ID", 0).toString()
                        ),
                        30000
                    ) {
                        onResult { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                showInvoice()
                            }
                        }
                    }
                } else {
                    showInvoice()
                }
            }

        // The dialog title uses "Piutang" for "expenses" and "Utang" otherwise. Confirming runs
        // payOffDebt with the same type.
        findViewById<Button>(R.id.btn_pay_off).setOnClickListener {
            DialogHelper.create(
                this, ConfirmDialogConfig(
                    getString(
                        R.string.title_paidoff_indebt,
                        if (detail.type == "expenses") "Piutang" else "Utang"
                    ),
                    getString(R.string.paidoff_indebt),
                    getString(R.string.button_no),
                    getString(R.string.label_paying_off)
                ) {
                    payOffDebt(detail.type)
                }
            ).show()
        }

        // A successful edit reloads the order and shows a confirmation message.
        editActionView?.setOnClickListener {
            openEdit(detail) {
                observeOrder(intent.getIntExtra("ORDER_ID", 0))
                showMessage("Pencatatan berhasil diubah")
            }
        }
    }

    /**
     * Builds an OrderEntity for the pay screen. For "expenses" the amount is the cost, so an entry
     * with cost 50000 is edited as 50000; other types use total.
     */
    private fun openEdit(entity: OrderDetail, onDone: () -> Unit) {
        ActivityLauncher.launch(
            this,
            CashierPayActivity.createIntent(
                this,
                OrderEntity(
                    transactionId = entity.transactionId,
                    note = entity.note,
                    amount = if (entity.type == "expenses") entity.cost else entity.total,
                    cost = entity.cost,
                    date = entity.date,
                    contactId = entity.contactId,
                    contactName = entity.contactName,
                    contactPhone = entity.contactPhone,
                    type = entity.type
                )
            ),
            20008
        ) {
            onResult { _, resultCode, intent ->
                if (resultCode == Activity.RESULT_OK) {
                    // A result with isDelete set to true means the record was removed. This screen
                    // then returns RESULT_OK to its own caller and closes instead of reloading.
                    if (intent?.getBooleanExtra("isDelete", false) == true) {
                        setResult(Activity.RESULT_OK)
                        finish()
                        // The Toast still shows after finish(); onDone runs only for an edit,
                        // not for a delete.
                        Toast.makeText(
                            this@CashierPPOBDetailActivity,
                            "Pencatatan berhasil dihapus",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        onDone()
                    }
                }
            }
        }
    }

    /**
     * A null default adapter means the device has no Bluetooth, so a message is shown instead.
     * Each call builds a new RechargeViewModel through ViewModelFactory only to get the print
     * intent for this order.
     */
    private fun printReceipt() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            startActivity(
                ViewModelFactory(application)
                    .create(RechargeViewModel::class.java).getPrintIntent(
                        this,
                        intent.getIntExtra("ORDER_ID", 0)
                    )
            )
        } else {
            showMessage(
                getString(R.string.label_bluetooth_not_available)
            )
        }
    }

    /**
     * Fetches the invoice for this order, showing the loading dialog while the request is pending.
     */
    private fun showInvoice() {
        debtService.getInvoice(intent.getIntExtra("ORDER_ID", 0))
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                        dialogHelper.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        // The triple's first and third values go to the printer unchanged. The
                        // second is a header pair, merged with a text/html Content-Type into the
                        // header map.
                        ReceiptPrinter(
                            this
                        ).show(
                            this, it.data.first, mapOf(
                                it.data.second,
                                "Content-Type" to "text/html"
                            ), it.data.third
                        )
                    }
                    is Resource.Failure -> {
                        showMessage()
                    }
                }
            })
    }

    /**
     * Sends the "paidoff" status for this order, whatever the type; the type is used only to word
     * the success message.
     */
    private fun payOffDebt(type: String) {
        debtService.updatePaymentStatus(
            intent.getIntExtra("ORDER_ID", 0),
            "paidoff"
        )
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                        dialogHelper.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        // Reloading after success flips the label to paid off and hides fl_edit
                        // through bindDetail.
                        observeOrder(intent.getIntExtra("ORDER_ID", 0))
                        showMessage(
                            "${if (type == "expenses") "Piutang" else "Utang"} berhasil dilunasi"
                        )
                    }
                    is Resource.Failure -> {
                        handleError(it.exception, {
                            // A BadRequestError shows the message it carries; any other error
                            // falls back to the default message.
                            if (it is BadRequestError) {
                                showMessage(it.errorMessage)
                            } else {
                                showMessage()
                            }
                        })
                    }
                }
            })
    }

    /**
     * Forwards every result to ActivityLauncher so the onResult blocks registered in its launch
     * calls receive it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    /**
     * Sets up the two lists once. Data arrives later, from onStart through bindDetail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier_ppob_detail)

        setupToolbar()
        findViewById<OrderItemsCardCustomView>(R.id.cv_order_items).run {
            setAdapterAndDecorations(summaryModel)
            setLabelTotalText("Total Pembayaran")
        }
        findViewById<RecyclerView?>(R.id.rv_reference)?.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@CashierPPOBDetailActivity)
            adapter = itemsAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The safe cast leaves editActionView null if the item or its action view is missing or
        // not a TextView, and the edit action then never gets a listener.
        editActionView = menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView
        editActionView?.run {
            text = "Ubah\nPencatatan"
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this@CashierPPOBDetailActivity, R.drawable.ic_user_editprofile_white),
                null
            )
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toolbar home button behaves like the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every start, so returning from any child screen also reloads the order.
     */
    override fun onStart() {
        super.onStart()
        observeOrder(intent.getIntExtra("ORDER_ID", 0))
    }
}
