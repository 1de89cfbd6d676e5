/*
 * Shows the receipt for one order before it is sent to a Bluetooth printer. A caller builds the
 * launch intent with an order id and a device address. Each onStart loads the receipt from
 * SendViewModel and observes its Resource states, which switch cl_parent between a loading layout,
 * the receipt text and an error view with retry. A loaded receipt has its control codes stripped
 * for display and arms the print button. That button sends the unstripped text to DebtPrinter,
 * which onStop releases.
 */
package com.ixrozo.android.send.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.pos.core.bluetooth.printer.receipt.DebtPrinter
import com.ixrozo.android.R
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.extension.clearState as hide
import com.ixrozo.android.arch.extension.clearState as show
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.send.SendViewModel
import kotlinx.android.synthetic.main.activity_pos_print_preview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendPrintPreviewActivity : AppCompatActivity() {

    companion object PrintPreviewLauncher {

        /**
         * The extra keys here are string literals that onStart, retry, onActivityResult and the
         * print click repeat, so renaming one side breaks the lookup.
         */
        fun createIntent(
                context: Context,
                orderId: Int,
                deviceAddress: String
        ): Intent {
            return Intent(context, SendPrintPreviewActivity::class.java).apply {
                putExtra("ORDER_ID", orderId)
                putExtra("DEVICE_ADDRESS", deviceAddress)
            }
        }

    }

    private val sendViewModel: SendViewModel by viewModel()
    /**
     * This is lazy, so it is built by the first print, or otherwise by the release call in onStop.
     */
    private val printManager by lazy {
        DebtPrinter(this)
    }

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

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only on creation, so coming back to the screen reloads the
        // receipt; a missing extra falls back to order id 0.
        loadReceipt(intent.getIntExtra("ORDER_ID", 0))
    }

    override fun onStop() {
        super.onStop()
        printManager.release()
    }

    private fun loadReceipt(orderId: Int) {
        // Each call registers a new observer with this activity as owner. Loading(true) shows the
        // loading layout and Loading(false) clears it. Success renders the data through toString,
        // and Failure goes to the error view.
        sendViewModel.getReceipt(orderId).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading) {
                        cl_parent.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        cl_parent.hide()
                    }
                }
                is Resource.Success -> showReceipt(it.data.toString())
                is Resource.Failure -> showError(it.error)
            }
        })
    }

    private fun showError(throwable: Throwable) {
        // The error view with its retry action appears only through handleError's onFailed path;
        // retry clears the view and reloads with the same order id.
        handleError(throwable, onFailed = {
            cl_parent.showError {
                retry {
                    cl_parent.show()
                    loadReceipt(intent.getIntExtra("ORDER_ID", 0))
                }
            }
        })
    }

    private fun showPrintFailed() {
        showMessage(getString(R.string.label_failed_print_receipt))
    }

    /**
     * The screen gets the cleaned copy, but the click listener captures the untouched data, so the
     * printer still receives the control sequences.
     */
    private fun showReceipt(data: String) {
        // Strip printer control sequences so the receipt reads as plain text on screen
        var tempReceipt = data
        tempReceipt = tempReceipt.replace("\u001bE", "")
        tempReceipt = tempReceipt.replace("\u0001", "")
        tempReceipt = tempReceipt.replace("\u001b!", "")
        tempReceipt = tempReceipt.replace("\u0000", "")
        tempReceipt = tempReceipt.replace("\u0010", "")
        tempReceipt = tempReceipt.replace("\u001ba", "")

        tv_invoice.text = tempReceipt
        btn_print.setOnClickListener {
            val address = intent.getStringExtra("DEVICE_ADDRESS")
            printReceipt(address, data)
        }
        // This is enabled only after a receipt arrives; the safe call skips it when the layout has
        // no such view.
        btn_secondary?.isEnabled = true
    }

    private fun showPrintSuccess() {
        Toast.makeText(this, getString(R.string.label_success_print_receipt), Toast.LENGTH_SHORT).show()
        // Printing closes the preview only on success; a failed print shows a message and leaves
        // the screen open for another try.
        finish()
    }

    private fun printReceipt(deviceAddress: String, data: String) {
        // onLoading true shows the shared LoadingDialog and false dismisses it; onSuccess leads to
        // the toast and finish, onError to the failure message.
        printManager.print(
                address = deviceAddress,
                text = data,
                onLoading = {
                    if (it) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                },
                onSuccess = {
                    showPrintSuccess()
                },
                onError = {
                    showPrintFailed()
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10004 combined with RESULT_OK reloads the receipt for the same order.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            loadReceipt(intent.getIntExtra("ORDER_ID", 0))
        }
    }

}
