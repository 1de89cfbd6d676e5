/*
 * Shows one cashier transaction record, fetched by the integer id passed in the launching intent,
 * and lets the user print it, mark it paid off, edit it or open the linked contact. Requests go
 * through BluetoothViewModel and come back as Resource states to observers that drive a shared
 * loading dialog and fill the views. DetailObserver rebuilds the click listeners on each
 * successful load, so every action works with the most recently loaded DebtDetail. Screens started
 * through ActivityLauncher report back via onActivityResult, which forwards to the callback
 * registered at launch. Those callbacks usually reload the detail.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryDetailActivity
import com.ixrozo.android.pos.print.activity.POSPrintDeviceActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils
import app.feature.pos.cashier.BluetoothViewModel
import lib.common.pos.cashier.model.entity.DebtDetail
import lib.common.pos.cashier.model.entity.PaymentParams
import lib.common.pos.print.HtmlPrinter
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Meant to be started through createIntent. The record id is read from EXTRA_ID each time it is
 * needed, and falls back to 0 when the extra is absent.
 */
class CashierReportTransactionActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes passed to ActivityLauncher with each launch. onActivityResult hands them
         * back through dispatchResult to reach the matching callback.
         */
        private const val RC_ACTION_EDIT = 20008
        private const val RC_ACTION_GO_TO_CONTACT = 30000

        /**
         * Intent extra key holding the integer record id that every request on this screen uses.
         */
        private const val EXTRA_ID = "ID"

        fun createIntent(context: Context, id: Int) =
            Intent(context, CashierReportTransactionActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
            }
    }

    private val viewModel: BluetoothViewModel by viewModel()
    /**
     * Created lazily on first use. Loading states from the detail, receipt and pay-off requests
     * all toggle this same dialog.
     */
    private val basePresenter by lazy { LoadingDialog(this) }

    /**
     * Stays null until onCreateOptionsMenu finds the action view. DetailObserver attaches the edit
     * listener through a safe call, so it only lands once the menu exists.
     */
    private var editActionView: TextView? = null

    /**
     * Each call adds a new DetailObserver, tied to this activity's lifecycle, to whatever
     * getDetail returns for the id.
     */
    private fun loadDetail(id: Int) {
        viewModel.getDetail(id).observe(this, DetailObserver())
    }

    /**
     * Copies the loaded record into PaymentParams for CashierPayActivity. The profit slot depends
     * on type: for "expenses" it carries detail.expense, otherwise detail.sales. For example, an
     * expenses record with expense 50000 is sent with profit 50000.
     */
    private fun openEdit(detail: DebtDetail, onEditSuccess: () -> Unit) {
        val intent = CashierPayActivity.createIntent(
            context = this,
            entity = PaymentParams(
                id = detail.id,
                note = detail.note,
                profit = if (detail.type == "expenses") {
                    detail.expense
                } else {
                    detail.sales
                },
                expense = detail.expense,
                date = detail.date,
                debtorId = detail.debtorId,
                debtorName = detail.debtorName,
                debtorPhone = detail.debtorPhone,
                type = detail.type
            )
        )

        // onEditSuccess runs for RESULT_OK unless the record was deleted, in which case this
        // screen sets the result and calls finish().
        ActivityLauncher.launch(this, intent, RC_ACTION_EDIT) {
            addResultCallback { _, resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    // The edit screen signals deletion through the isDelete extra. A null result
                    // intent or a missing extra counts as a plain edit.
                    if (data?.getBooleanExtra("isDelete", false) == true) {
                        setResult(Activity.RESULT_OK)
                        finish()

                        Toast.makeText(
                            this@CashierReportTransactionActivity,
                            "Pencatatan berhasil dihapus",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        onEditSuccess()
                    }
                }
            }
        }
    }

    /**
     * BluetoothAdapter.getDefaultAdapter() returns null on devices without Bluetooth. Only in that
     * case is the not-available message shown instead of opening the device picker.
     */
    private fun openPrintDevice(id: Int) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            startActivity(POSPrintDeviceActivity.newIntent(this, id))

            return
        }

        ErrorHandler.show(this, getString(R.string.label_bluetooth_not_available))
    }

    /**
     * The receipt arrives as a Triple of print job name, one extra header pair and the HTML body.
     * The activity itself does the printing through HtmlPrinter.
     */
    private fun printReceipt(id: Int) {
        viewModel.getReceipt(id).observe(this, object :
            Observer<Resource<Triple<String, Pair<String, String>, String>>> {
            override fun onChanged(state: Resource<Triple<String, Pair<String, String>, String>>) {
                when (state) {
                    is Resource.Loading -> basePresenter.setLoading(state.isLoading)
                    is Resource.Success -> {
                        // The header map holds the server's pair plus a Content-Type of text/html.
                        // If the pair's key were also Content-Type, hashMapOf keeps the later
                        // entry, so text/html would win.
                        HtmlPrinter(this@CashierReportTransactionActivity).print(
                            context = this@CashierReportTransactionActivity,
                            jobName = state.data.first,
                            header = hashMapOf(
                                state.data.second,
                                "Content-Type" to "text/html"
                            ),
                            content = state.data.third
                        )
                    }
                    is Resource.Failure -> {
                        @Suppress("UNUSED_VARIABLE")
                        val someValue = state.error

                        // The failure's error is not inspected here, and only the generic message
                        // is shown.
                        ErrorHandler.show(this@CashierReportTransactionActivity)
                    }
                }
            }
        })
    }

    /**
     * Sends status "paidoff" for the intent's record id. The type argument only picks the message
     * wording: "expenses" gives "Piutang", anything else gives "Utang".
     */
    private fun markAsPaidOff(type: String) {
        viewModel.updateStatus(intent.getIntExtra(EXTRA_ID, 0), "paidoff").observe(this, object :
            Observer<Resource<Unit>> {
            override fun onChanged(state: Resource<Unit>) {
                when (state) {
                    is Resource.Loading -> basePresenter.setLoading(state.isLoading)
                    is Resource.Success -> {
                        @Suppress("UNUSED_VARIABLE")
                        val someValue = state.data

                        // Reloading makes DetailObserver switch the status label to "Lunas" and
                        // hide fl_edit.
                        loadDetail(intent.getIntExtra(EXTRA_ID, 0))

                        ErrorHandler.show(
                            this@CashierReportTransactionActivity,
                            "${if (type == "expenses") "Piutang" else "Utang"} berhasil dilunasi"
                        )
                    }
                    is Resource.Failure -> {
                        // A BadRequestError shows the server-provided errorMessage. Any other
                        // error falls back to the generic message.
                        ErrorHandler.handleError(this@CashierReportTransactionActivity, state.error, { error ->
                            if (error is BadRequestError) {
                                ErrorHandler.show(
                                    this@CashierReportTransactionActivity,
                                    error.errorMessage
                                )
                            } else {
                                ErrorHandler.show(this@CashierReportTransactionActivity)
                            }
                        })
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands the result to the callback registered when the activity was launched
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    /**
     * The print views are looked up with safe calls, so a layout without them just leaves printing
     * unwired. The first detail load starts here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cashier_report_transaction)

        ToolbarHelper.setup(this)

        findViewById<TextView>(R.id.tv_bluetooth_print)?.setOnClickListener {
            openPrintDevice(intent.getIntExtra(EXTRA_ID, 0))
        }

        findViewById<TextView>(R.id.tv_other_print)?.setOnClickListener {
            printReceipt(intent.getIntExtra(EXTRA_ID, 0))
        }

        loadDetail(intent.getIntExtra(EXTRA_ID, 0))
    }

    /**
     * Reuses the shared home toolbar menu and turns the action_costumer_service item's action view
     * into the edit control. If that view is not a TextView, the safe cast leaves editActionView
     * null and no edit control appears.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        editActionView = menu?.findItem(
            R.id.action_costumer_service
        )?.actionView as? TextView
        editActionView?.text = "Ubah\nPencatatan"
        editActionView?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_user_editprofile_white),
            null
        )

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the toolbar home arrow is handled here. It behaves like the back button, and every
     * other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps each state of the detail request onto the screen. On success it also replaces the
     * contact, pay-off and edit listeners with new ones capturing this detail.
     */
    private inner class DetailObserver : Observer<Resource<DebtDetail>> {
        override fun onChanged(state: Resource<DebtDetail>) {
            when (state) {
                is Resource.Loading -> basePresenter.setLoading(state.isLoading)
                is Resource.Success -> {
                    val detail = state.data as DebtDetail
                    // The date value is wrapped in a Joda DateTime before ActivityUtils formats
                    // it. Only the resulting label is displayed.
                    val formattedDate = ActivityUtils.formatDate(DateTime(detail.date), this@CashierReportTransactionActivity)
                    findViewById<TextView>(R.id.tv_date).text = formattedDate.label

                    // An empty note is shown as "-" so the row is never blank.
                    findViewById<TextView>(R.id.tv_note).text = if (detail.note.isEmpty()) {
                        "-"
                    } else {
                        detail.note
                    }

                    findViewById<TextView>(R.id.tv_profit).also {
                        // Only the magnitude is printed, and the sign is shown by color instead. A
                        // non-expense record with profit -20000 shows 20000 in red, while +20000
                        // shows 20000 in green.
                        CurrencyFormatter.bind(it, Math.abs(detail.profit))
                    }

                    // Expense records hide the action block and the sales and expense rows. The
                    // main amount is labelled "Pengeluaran" and is always red.
                    if (detail.type == "expenses") {
                        ViewUtils.hide(findViewById(R.id.ll_action))
                        ViewUtils.hide(findViewById(R.id.v_expense))
                        ViewUtils.hide(findViewById(R.id.rl_sales))
                        ViewUtils.hide(findViewById(R.id.rl_expense))

                        findViewById<TextView>(R.id.tv_profit_label).text = "Pengeluaran"

                        findViewById<TextView>(R.id.tv_profit).setTextColor(
                            ContextCompat.getColor(this@CashierReportTransactionActivity, R.color.red)
                        )
                    } else {
                        ViewUtils.show(findViewById(R.id.ll_action))
                        ViewUtils.show(findViewById(R.id.v_expense))
                        ViewUtils.show(findViewById(R.id.rl_sales))
                        ViewUtils.show(findViewById(R.id.rl_expense))

                        findViewById<TextView>(R.id.tv_sales).also {
                            CurrencyFormatter.bind(it, detail.sales)
                        }

                        findViewById<TextView>(R.id.tv_expense).also {
                            CurrencyFormatter.bind(it, detail.expense)
                        }

                        findViewById<TextView>(R.id.tv_profit_label).text =
                            "Untung / Rugi"

                        findViewById<TextView>(R.id.tv_profit).setTextColor(
                            ContextCompat.getColor(
                                this@CashierReportTransactionActivity,
                                if (detail.profit < 0) R.color.red else R.color.green
                            )
                        )
                    }

                    // A paid-off record is labelled "Lunas" and hides fl_edit. Any other status is
                    // labelled "Belum Lunas" and shows fl_edit again, so a reload can move the
                    // view either way.
                    findViewById<TextView>(R.id.tv_pay_status).also { tv ->
                        if (detail.paymentStatus == "paidoff") {
                            tv.text = "Lunas"

                            tv.setBackgroundResource(R.drawable.shape_green_round_3x)

                            ViewUtils.hide(findViewById(R.id.fl_edit))
                        } else {
                            tv.text = "Belum Lunas"

                            tv.setBackgroundResource(R.drawable.shape_red_round_2)

                            ViewUtils.show(findViewById(R.id.fl_edit))
                        }
                    }

                    // A debtorId above zero means a contact is attached, shown as name and phone.
                    // A zero or negative id hides the contact row.
                    if (detail.debtorId > 0) {
                        findViewById<TextView>(R.id.tv_contact).text = "${detail.debtorName} - ${detail.debtorPhone}"

                        ViewUtils.show(findViewById(R.id.cl_contact))
                    } else {
                        ViewUtils.hide(findViewById(R.id.cl_contact))
                    }

                    // The arrow appears only for a linked debtor, matching the only case in which
                    // ContactClickListener navigates.
                    findViewById<ImageView>(R.id.iv_contact_arrow).also { iv ->
                        if (detail.isDebtorLinked) {
                            ViewUtils.show(iv)
                        } else {
                            ViewUtils.hide(iv)
                        }
                    }

                    // Listeners are replaced on every successful load so later taps use the fresh
                    // detail rather than one captured earlier.
                    findViewById<ConstraintLayout>(R.id.cl_contact).setOnClickListener(
                        ContactClickListener(detail)
                    )

                    findViewById<Button>(R.id.btn_pay_off).setOnClickListener(
                        PayOffClickListener(detail)
                    )

                    editActionView?.setOnClickListener(EditClickListener(detail))
                }
                is Resource.Failure -> {
                    ErrorHandler.handleError(this@CashierReportTransactionActivity, state.error)
                }
            }
        }

        /**
         * Opens the debtor's history only when the debtor is linked, and otherwise ignores the
         * tap. RESULT_OK from that screen triggers a detail reload.
         */
        private inner class ContactClickListener(
            private val detail: DebtDetail
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (detail.isDebtorLinked) {
                    ActivityLauncher.launch(
                        this@CashierReportTransactionActivity,
                        POSDebtHistoryDetailActivity.createIntent(
                            context = this@CashierReportTransactionActivity,
                            debtorId = detail.debtorId
                        ),
                        RC_ACTION_GO_TO_CONTACT
                    ) {
                        addResultCallback { _, resultCode, _ ->
                            if (resultCode == Activity.RESULT_OK) {
                                loadDetail(intent.getIntExtra(EXTRA_ID, 0))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Asks for confirmation before paying off, with the title naming "Piutang" for expenses
         * and "Utang" otherwise. positiveText receives button_no and negativeText receives
         * label_paying_off. Which button runs onAction, and so markAsPaidOff, is decided inside
         * DialogHelper.
         */
        private inner class PayOffClickListener(
            private val detail: DebtDetail
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogHelper.build(
                    this@CashierReportTransactionActivity,
                    ConfirmDialogConfig(
                        title = getString(
                            R.string.title_paidoff_indebt,
                            if (detail.type == "expenses") "Piutang" else "Utang"
                        ),
                        message = getString(R.string.paidoff_indebt),
                        positiveText = getString(R.string.button_no),
                        negativeText = getString(R.string.label_paying_off),
                        onAction = {
                            markAsPaidOff(detail.type)
                        }
                    )
                ).show()
            }
        }

        /**
         * Opens the edit screen for the captured detail. After a successful non-delete edit it
         * reloads the record and shows "Pencatatan berhasil diubah".
         */
        private inner class EditClickListener(
            private val detail: DebtDetail
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                openEdit(detail) {
                    loadDetail(intent.getIntExtra(EXTRA_ID, 0))

                    ErrorHandler.show(this@CashierReportTransactionActivity, "Pencatatan berhasil diubah")
                }
            }
        }
    }
}
