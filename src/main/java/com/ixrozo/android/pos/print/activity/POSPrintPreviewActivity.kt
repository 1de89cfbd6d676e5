/*
 * Shows the receipt for one order as on-screen text and prints the raw receipt to a Bluetooth
 * device address. Each onStart asks BluetoothViewModel for the receipt and observes it. Loading
 * toggles a placeholder in cl_parent, Success fills the preview and wires the buttons, and Failure
 * shows an error view whose retry reloads the receipt. Printing goes through a lazily built
 * DebtPrinter, which is released in onStop. Its callbacks drive a loading dialog, a success toast
 * that closes the screen, or an error message. An OK result from the record screen triggers
 * another reload.
 */
package com.ixrozo.android.pos.print.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.pos.core.bluetooth.printer.receipt.DebtPrinter
import app.common.feature.pos.BluetoothViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.pos.cashier.activity.CashierPPOBRecordActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSPrintPreviewActivity : AppCompatActivity() {

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        private const val PPOB_HISTORY_ACTION_REQUEST_CODE = 10004

        /**
         * Both extras are read back later: a missing order id falls back to 0, and a missing
         * address fails the non-null assertion when Print is tapped, so callers should build the
         * intent here.
         */
        fun createIntent(context: Context, orderId: Int, deviceAddress: String): Intent {
            val intent = Intent(context, POSPrintPreviewActivity::class.java)

            intent.putExtra(ORDER_ID, orderId)
            intent.putExtra(DEVICE_ADDRESS, deviceAddress)

            return intent
        }
    }

    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Holds the LiveData observed last, so each reload can detach it before subscribing to a new
     * one. Without this, onStart, retry and onActivityResult would stack observers and render
     * every result several times.
     */
    private var receiptSource: LiveData<*>? = null

    /**
     * The printer is built lazily, but onStop reads it to release it, so stopping the screen also
     * creates it if nothing was printed.
     */
    private val printer by lazy { DebtPrinter(this) }
    private val progressDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_print_preview)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_print_bluetooth_confirm, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_close_page -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loading here rather than in onCreate fetches the receipt again every time the screen becomes
     * visible.
     */
    override fun onStart() {
        super.onStart()
        val orderId = intent.getIntExtra(ORDER_ID, 0)
        loadReceipt(orderId)
    }

    override fun onStop() {
        super.onStop()
        printer.release()
    }

    private fun showPrintFailure() {
        ErrorHandler.showMessage(this, getString(R.string.label_failed_print_receipt))
    }

    private fun loadReceipt(orderId: Int) {

        receiptSource?.removeObservers(this@POSPrintPreviewActivity)
        viewModel.receipt(orderId).also { receiptSource = it }.observe(this@POSPrintPreviewActivity, Observer {
            // Null emissions are skipped.
            it ?: return@Observer
            when (it) {
                is Resource.Loading -> {
                    val container = findViewById<ConstraintLayout>(R.id.cl_parent)
                    // A true flag puts the default loading layout into cl_parent, and a false flag
                    // removes it.
                    when (it.isLoading) {
                        true -> ViewStateUtils.showLoading(
                            container, R.layout.layout_loading_default_detail
                        )
                        false -> ViewStateUtils.hideLoading(container)
                    }

                }
                is Resource.Success -> displayInvoice(it.data)
                is Resource.Failure -> handleError(it.throwable)
            }
        })
    }

    private fun handleError(it: Throwable) {
        // The block passed to ErrorHandler.handle shows an error view with a retry action. Retry
        // hides that view and reloads using the order id from the intent.
        ErrorHandler.handle(this@POSPrintPreviewActivity, it) {
            val container = findViewById<ConstraintLayout>(R.id.cl_parent)
            ViewStateUtils.showError(container) {
                onRetry {
                    val containerV = findViewById<ConstraintLayout>(R.id.cl_parent)
                    ViewStateUtils.hideError(containerV)
                    loadReceipt(intent.getIntExtra(ORDER_ID, 0))
                }
            }
        }
    }

    private fun displayInvoice(invoice: String) {

        // Strip printer control codes for the on-screen preview
        findViewById<TextView>(R.id.tv_invoice).text = invoice
            .replace("\u001bE", "")
            .replace("\u0001", "")
            .replace("\u001b!", "")
            .replace("\u0000", "")
            .replace("\u0010", "")
            .replace("\u001ba", "")

        // The listener keeps the unstripped invoice, so the device receives the control codes
        // while the screen shows plain text. Each Success sets the listener again, so only the
        // latest receipt gets printed.
        findViewById<Button>(R.id.btn_print).setOnClickListener {
            val deviceAddress = intent.getStringExtra(DEVICE_ADDRESS)!!
            printToDevice(deviceAddress, invoice)
        }

        // The safe call leaves nothing wired if this button is not found. The order id is passed
        // on as a string.
        findViewById<Button>(R.id.btn_ppob_record)?.setOnClickListener {
            startActivityForResult(
                CashierPPOBRecordActivity.createIntent(
                    this,
                    intent.getIntExtra(ORDER_ID, 0).toString()
                ),
                PPOB_HISTORY_ACTION_REQUEST_CODE
            )
        }
    }

    private fun showSuccessAndFinish() {
        Toast.makeText(
            this,
            getString(R.string.label_success_print_receipt),
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    private fun printToDevice(address: String, invoice: String) {
        // The three lambdas are, in order, the loading toggle, the success handler and the failure
        // handler.
        printer.print(address, invoice,
            { isLoading ->
                if (isLoading) progressDialog.show() else progressDialog.dismiss()
            }, {
                showSuccessAndFinish()
            }, {
                showPrintFailure()
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code reloads the receipt, picking up any change made
        // on the record screen.
        if (requestCode == PPOB_HISTORY_ACTION_REQUEST_CODE &&
            resultCode == Activity.RESULT_OK
        ) {
            loadReceipt(intent.getIntExtra(ORDER_ID, 0))
        }
    }
}
