/*
 * Shows a plain-text preview of an order's receipt and sends that receipt to a Bluetooth printer
 * at a chosen device address. The order id and address arrive as extras set by newIntent. Each
 * time the activity starts it observes viewModel.getOrder: Loading states toggle a loading layout
 * in cl_parent, Success binds the text and wires the print button, and Failure shows an error
 * state with a retry. Printing hands the raw invoice to DebtPrinter with callbacks for the loading
 * dialog, a success toast that closes the screen, and a failure message. The printer is closed
 * whenever the activity stops.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.feature.pos.debt.BluetoothViewModel
import app.pos.core.bluetooth.printer.receipt.DebtPrinter
import core.modules.common.ext.hide
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.handle
import com.ixrozo.android.arch.ext.hideErrorState
import com.ixrozo.android.arch.ext.hideLoadingState
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.ext.showErrorState
import com.ixrozo.android.arch.ext.showLoadingState
import com.ixrozo.android.base.presentation.LoadingDialog
import kotlinx.android.synthetic.main.activity_pos_print_preview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSDebtPrintPreviewActivity : AppCompatActivity() {
    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * Built on first use, so the close() call in onStop also creates it if nothing was printed
     * yet.
     */
    private val printer by lazy {
        DebtPrinter(this)
    }
    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val DEVICE_ADDRESS = "DEVICE_ADDRESS"
        /**
         * Callers should build the intent here so the extras use the same keys that onStart and
         * bindInvoice read back.
         */
        fun newIntent(context: Context, orderId: Int, deviceAddress: String): Intent =
            Intent(context, POSDebtPrintPreviewActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
                putExtra(DEVICE_ADDRESS, deviceAddress)
            }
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
        return if (item?.itemId == R.id.action_close_page) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the order is fetched again each time the screen becomes visible;
        // a missing ORDER_ID extra falls back to 0.
        observeInvoice(intent.getIntExtra(ORDER_ID, 0))
    }

    private fun observeInvoice(orderId: Int) {
        viewModel.getOrder(orderId).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    val loading = cl_parent
                    // A true flag shows the default detail loading layout inside cl_parent, and a
                    // false flag removes it.
                    if (it.isLoading) showLoadingState(
                        loading,
                        R.layout.layout_loading_default_detail
                    )
                    else hideLoadingState(loading)
                }

                is Resource.Success -> {
                    bindInvoice(it.data)
                }

                is Resource.Failure -> {
                    showLoadError(it.throwable)
                }
            }
        })
    }

    private fun bindInvoice(invoice: String) {
        // Strip printer control codes so only the readable receipt text is shown
        tv_invoice.text = invoice
            .replace("\u001BE", "")
            .replace("\u0001", "")
            .replace("\u001B!", "")
            .replace("\u0000", "")
            .replace("\u0010", "")
            .replace("\u001Ba", "")

        // The listener is reset on every successful bind and captures the unstripped invoice, so
        // the control codes removed for display still reach the printer.
        btn_print.setOnClickListener {
            val address = intent.getStringExtra(DEVICE_ADDRESS)
            printReceipt(address, invoice)
        }

        btn_secondary?.hide()
    }

    private fun printReceipt(deviceAddress: String, invoice: String) {
        // setLoading toggles the dialog while printing, and exactly one of showPrintSuccess or
        // showPrintFailed reports the outcome.
        printer.print(deviceAddress, invoice, this::setLoading, this::showPrintSuccess, this::showPrintFailed)
    }


    private fun showLoadError(e: Throwable) {
        // Retry clears the error state first and then observes the same order id again.
        handle(e) {
            val container = cl_parent
            showErrorState(container) {
                retry {
                    hideErrorState(container)
                    observeInvoice(intent.getIntExtra(ORDER_ID, 0))
                }
            }
        }
    }

    private fun showPrintSuccess() {
        Toast.makeText(this, getString(R.string.label_success_print_receipt), Toast.LENGTH_SHORT).show()
        // A successful print closes the preview.
        finish()
    }

    private fun showPrintFailed() {
        val errorMessage = getString(R.string.label_failed_print_receipt)
        showErrorMessage(errorMessage)
    }

    private fun setLoading(isLoading: Boolean) {
        if (isLoading) loadingDialog.show() else loadingDialog.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // Releases the printer every time the activity leaves the foreground, not only when it is
        // destroyed.
        printer.close()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An OK result for request code 10004 reloads the invoice; other results are ignored.
        if (requestCode == 10004 && resultCode == RESULT_OK) {
            observeInvoice(intent.getIntExtra(ORDER_ID, 0))
        }
    }
}
