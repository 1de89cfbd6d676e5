/*
 * Shows one debt history row as a generated image and lets the user save, share, print, edit, pay
 * or delete it. The row arrives as a parcelable extra and is read lazily once. Its transactionType
 * decides, in onCreate and onCreateOptionsMenu, whether the report panel or the edit and delete
 * actions appear. Data requests go through BluetoothViewModel, whose LiveData results drive the
 * shared loading dialog, the success handling and the error messages. Screens opened through
 * ActivityLauncher register result callbacks, and onActivityResult passes every result on to
 * ActivityLauncher.dispatchResult.
 */
package com.ixrozo.android.pos.debt.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.BitmapShareHelper
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.pos.cashier.activity.CashierPPOBDetailActivity
import com.ixrozo.android.pos.cashier.activity.CashierReportTransactionActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.widget.dialog.ShareDialog
import com.ixrozo.common.error.http.BadRequestError
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.feature.pos.debt.BluetoothViewModel
import app.feature.pos.debt.history.model.DebtHistoryRow
import shared.lib.app.pos.payment.bundle.DebtPayBundle
import lib.common.pos.print.HtmlPrinter as ReceiptPrinter
import core.modules.common.ext.hide
import core.modules.common.ext.show

class POSDebtHistoryTransactionActivity : AppCompatActivity() {

    companion object {
        /**
         * Stores the row under the key BUNDLE, the same key the lazy bundle property reads back.
         */
        fun createIntent(context: Context, bundle: DebtHistoryRow): Intent {
            return Intent(context, POSDebtHistoryTransactionActivity::class.java)
                    .putExtra("BUNDLE", bundle)
        }
    }

    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * One loading dialog is shared by the delete, image and receipt requests, and each Loading
     * state toggles its visibility.
     */
    private val progressView by lazy { LoadingDialog(this) }
    /**
     * Read once on first access. The same instance is later updated in place after a payment, so
     * every later read sees the new amount, date and note.
     */
    private val bundle by lazy { intent.getParcelableExtra<DebtHistoryRow>("BUNDLE") }


    /**
     * On success the screen closes and a confirmation is shown. A BadRequestError shows its own
     * message, and any other failure shows a generic one.
     */
    private fun deleteTransaction(id: Int) {
        val deleteLiveData = viewModel.delete(id)
        deleteLiveData.observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> progressView.setVisible(resource.loading)
                is Resource.Success -> {
                    finish()
                    ErrorHandler.show(this, getString(R.string.label_debt_transaction_delete_success))
                }
                is Resource.Failure -> {
                    ErrorHandler.handle(this, resource.throwable) { error ->
                        when (error) {
                            is BadRequestError -> ErrorHandler.show(this, error.errorMessage)
                            else -> ErrorHandler.show(this)
                        }
                    }
                }
            }
        })
    }

    /**
     * Requests a fresh image for the row. It runs on create and again after a successful payment,
     * so the image matches the edited values.
     */
    private fun loadDebtTransaction(id: Int) {
        viewModel.generateBitmap(id)
                .observe(this, BitmapObserver())
    }

    /**
     * Copies the row's fields into a DebtPayBundle for the payment screen and runs onPaid only
     * when that screen ends with RESULT_OK.
     */
    private fun startDebtPayment(bundle: DebtHistoryRow, onPaid: () -> Unit) {
        ActivityLauncher.launch(this,
                POSDebtPayActivity.createIntent(this, with(bundle) {
                    DebtPayBundle(id = id,
                            customerName = customerName,
                            invoiceNumber = invoiceNumber,
                            date = date,
                            note = note,
                            amount = amount,
                            status = status
                    )
                }),
                20008) {
            onActivityResult { _, resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    // Keep the shown row in sync with the values returned by the payment screen
                    if (data != null) {
                        with(this@POSDebtHistoryTransactionActivity.bundle) {
                            // A result without an amount extra sets the amount to 0.0, because
                            // that is the default given here.
                            amount = data.getDoubleExtra("amount", 0.0)
                            date = data.getStringExtra("date")
                            note = data.getStringExtra("note")
                        }
                    }
                    // Runs on RESULT_OK even when no data came back; in that case the row keeps
                    // its old values.
                    onPaid()
                }
            }
        }
    }

    // Shows the generated transaction image and wires its save and share actions
    private inner class BitmapObserver : Observer<Resource<Bitmap>> {
        /**
         * Listeners are attached again on every success, so save and share act on the most recent
         * bitmap, such as the one regenerated after an edit.
         */
        override fun onChanged(resource: Resource<Bitmap>) {
            when (resource) {
                is Resource.Loading -> progressView.setVisible(resource.loading)
                is Resource.Success -> {
                    val bitmap = resource.data
                    // Each view is looked up at this moment, and the step is skipped when the
                    // layout lacks it.
                    findViewById<ImageView>(R.id.qrImageView)?.setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.saveImageTextView)?.setOnClickListener {
                        BitmapShareHelper.save(this@POSDebtHistoryTransactionActivity, bitmap)
                    }
                    findViewById<TextView>(R.id.shareImageTextView)?.setOnClickListener {
                        ShareDialog(this@POSDebtHistoryTransactionActivity,
                                ShareDialog.Config(mimeType = "image/jpeg",
                                        text = "Dikirim dari aplikasi CONTOHAPP\nhttps://links.example/contohapp",
                                        bitmap = bitmap)
                        ).show()
                    }
                }
                is Resource.Failure -> ErrorHandler.handle(this@POSDebtHistoryTransactionActivity, resource.throwable)
            }
        }
    }

    private fun openPrintDevice(id: Int) {
        // getDefaultAdapter returns null on devices without Bluetooth, so the device picker opens
        // only when an adapter exists.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            startActivity(POSDebtPrintDeviceActivity.createIntent(this, id))
        } else {
            ErrorHandler.show(this, getString(R.string.label_bluetooth_not_available))
        }
    }

    private fun printReceipt(id: Int) {
        viewModel.prepareReceipt(id).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> progressView.setVisible(resource.loading)
                is Resource.Success -> {
                    // The result is split into printer settings, a header pair that becomes a
                    // one-entry map, and the payment details.
                    val (printerConfig, paymentHeader, paymentDetail) = resource.data
                    ReceiptPrinter(this).print(this, printerConfig, mapOf(paymentHeader), paymentDetail)
                }
                is Resource.Failure -> {
                    // Every failure gets the generic message, and the throwable is not inspected
                    // here.
                    ErrorHandler.show(this)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_history_transaction)
        ToolbarHelper.setup(this)
        // Rows with transactionType above 0 show the report panel and hide the edit button, and 0
        // or below does the reverse. For example, type 3 gives only the report panel. Type 0 gives
        // the edit button and, through onCreateOptionsMenu, the delete action.
        if (bundle.transactionType > 0) {
            findViewById<ConstraintLayout>(R.id.cl_report).show()
            findViewById<Button>(R.id.btn_edit).hide()
            findViewById<TextView>(R.id.reportTextView).setOnClickListener {
                // Editable rows open the PPOB detail screen and other rows open the report screen.
                // Both receive transactionType, and either one returning RESULT_OK closes this
                // screen as well.
                if (bundle.isEditable) {
                    ActivityLauncher.launch(this,
                            CashierPPOBDetailActivity.createIntent(this, bundle.transactionType),
                            30000) {
                        onActivityResult { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                finish()
                            }
                        }
                    }
                } else {
                    ActivityLauncher.launch(this,
                            CashierReportTransactionActivity.createIntent(this, bundle.transactionType),
                            30000) {
                        onActivityResult { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                finish()
                            }
                        }
                    }
                }
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_report).hide()
            findViewById<Button>(R.id.btn_edit).show()
        }
        // These listeners read bundle.id, so printing and editing act on the row this screen was
        // started with.
        findViewById<TextView?>(R.id.printDeviceTextView)?.setOnClickListener {
            openPrintDevice(bundle.id)
        }
        findViewById<TextView?>(R.id.printTextView)?.setOnClickListener {
            printReceipt(bundle.id)
        }
        findViewById<Button?>(R.id.btn_edit)?.setOnClickListener {
            // After a confirmed payment the image is regenerated from the updated row before the
            // success message appears.
            startDebtPayment(bundle) {
                loadDebtTransaction(bundle.id)
                ErrorHandler.show(this, getString(R.string.label_debt_transaction_edit_success))
            }
        }
        // Loads the image straight away, so it appears without any user action.
        loadDebtTransaction(bundle.id)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        val item = menu?.findItem(R.id.action_costumer_service)
        // The delete action shows only when transactionType is exactly 0. A negative type
        // therefore shows the edit button but no delete action.
        item?.isVisible = bundle.transactionType == 0
        val deleteMenuButton = item?.actionView as? TextView
        deleteMenuButton?.text = "Hapus\nTransaksi"
        deleteMenuButton?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(this, R.drawable.ic_common_action_delete_white), null)
        // Tapping only opens the confirm dialog, and the lambda handed to that dialog is what
        // calls deleteTransaction.
        deleteMenuButton?.setOnClickListener {
            val config = ConfirmDialogConfig(
                    "Hapus Transaksi",
                    "Apakah Anda yakin ingin menghapus transaksi ini ?",
                    "HAPUS",
                    "BATAL",
                    {
                        deleteTransaction(bundle.id)
                    })
            DialogHelper.create(this, config).show()
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
