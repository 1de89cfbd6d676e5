/*
 * Shows one debtor's detail screen: the debtor id comes from the launching Intent, and every
 * onResume asks BluetoothViewModel for that debtor's detail and observes the Resource stream. A
 * Success result redraws the header, the total in a state chosen by the sign of totalDebt, the
 * history list and the due-date row, and it re-attaches every action listener so they capture the
 * latest data. Due-date changes go through the date picker to create, update or delete calls, each
 * of which triggers the same fetch again. selectedDate is the shared state: the fetch result
 * writes it, and updateDueDateStatus reads it to pick a display state.
 */
package com.ixrozo.android.pos.debt.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils
import app.feature.pos.debt.BluetoothViewModel
import app.feature.pos.debt.history.adapter.DebtHistoryAdapter
import app.feature.pos.debt.history.model.DebtDueDate
import app.feature.pos.debt.history.model.DebtHistoryData
import app.feature.pos.debt.history.model.DebtHistoryRow
import app.pos.core.debt.presentation.model.Debtor as DebtorInfo2
import app.feature.pos.debt.payment.model.DebtPaymentRequest
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.showSnackbar
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.base.presentation.toStartDateDuration
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.MarqueeTextView
import com.ixrozo.android.widget.dialog.InfoDialog
import com.ixrozo.common.error.http.BadRequestError
import kotlin.math.abs
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Screen for a single debtor; it needs the DEBTOR_ID extra that createIntent puts on the Intent.
 */
class POSDebtHistoryDetailActivity : AppCompatActivity() {

    /**
     * Action view of the customer-service menu item; it is null until onCreateOptionsMenu runs or
     * if that view is not a TextView, and each fetch result attaches its click listener through a
     * null-safe call.
     */
    private var costumerServiceView: TextView? = null

    /**
     * One adapter for the lifetime of the screen; each successful fetch clears it and refills it.
     */
    private val debtAdapter by lazy { DebtHistoryAdapter() }

    /**
     * Obtained through the Koin viewModel delegate, so the same instance is reused while this
     * activity's ViewModel store lives.
     */
    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Blocking loading dialog, used only by the due-date create, update and delete calls; the
     * detail fetch uses the in-layout loading state instead.
     */
    private val loadingHelper by lazy { LoadingDialog(this) }

    /**
     * Due date currently shown; null means the debtor has none, and updateDueDateStatus then falls
     * back to resetDueDate.
     */
    private var selectedDate: DateTime? = null

    /**
     * Sets up only the static parts (layout, toolbar, list adapter, empty state); data loading is
     * left to onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_history_detail)

        setupToolbar(findViewById<Toolbar>(R.id.toolbar))

        // If the layout has no rv_result, the adapter is never attached, but it is still filled on
        // each fetch.
        findViewById<RecyclerView>(R.id.rv_result)?.adapter = debtAdapter
        debtAdapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_transaction_record_empty,
                R.string.label_transaction_empty_title,
                R.string.label_transaction_empty_desc
            )
        )
        // The clicked DebtHistoryRow is handed whole to the transaction screen, including the
        // debtorId and debtorName copied into it during the fetch.
        debtAdapter.setOnItemClickListener {
            startActivity(POSDebtHistoryTransactionActivity.createIntent(this, it))
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        // The as? cast yields null instead of throwing when the action view is missing or has
        // another type, and the later calls are then skipped.
        costumerServiceView = menu?.findItem(R.id.action_costumer_service)?.actionView as? TextView

        // Label text and the trailing end drawable are set here in code rather than in the menu
        // resource.
        costumerServiceView?.text = "Ubah\nPelanggan"
        costumerServiceView?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_user_editprofile_white),
            null
        )

        // Returns the superclass result after inflating, so the menu is shown as the superclass
        // decides.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?) =
        when (item?.itemId) {
            // The toolbar up arrow behaves like the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Fetching here rather than in onCreate makes the screen reload after returning from the pay,
     * info, report, share or transaction screens.
     */
    override fun onResume() {
        super.onResume()
        fetchDebtorDetail()
    }

    /**
     * Every result is passed to ActivityLauncher.dispatchResult, which the launchForResult calls
     * in this class rely on to reach their onResult blocks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    private fun fetchDebtorDetail() {
        // A missing extra gives debtor id 0, which is still sent to the view model.
        val debtorId = intent.getIntExtra(PARAM_DEBTOR_ID, 0)

        viewModel.getDebtorDetail(debtorId).observe(
            this,
            Observer { value ->
                when (value) {
                    is Resource.Loading -> {
                        // Loading carries its own on/off flag: true puts a skeleton list layout
                        // over cl_main, false removes it.
                        if (value.isLoading) {
                            ViewStateUtils.showLoadingState(
                                findViewById<ConstraintLayout>(R.id.cl_main),
                                R.layout.layout_loading_default_list
                            )
                        } else {
                            ViewStateUtils.hideLoadingState(
                                findViewById<ConstraintLayout>(R.id.cl_main)
                            )
                        }
                    }

                    is Resource.Success -> {
                        // Everything below reads this data object; the click listeners set here
                        // capture it, so a later fetch replaces them with listeners holding
                        // fresher values.
                        val data = value.data

                        findViewById<View>(R.id.layout_debtor_header)?.apply {
                            findViewById<MarqueeTextView>(R.id.tv_debtor_name)?.text = data.name
                            // An empty phone is shown as a dash so the header never shows a blank
                            // line.
                            findViewById<MarqueeTextView>(R.id.tv_debtor_phone)?.text = data.phone.let {
                                if (it.isEmpty()) return@let "-"
                                else return@let it
                            }
                        }

                        when {
                            // Exact comparison with 0.0: a settled debtor gets the neutral colour,
                            // and both the due-date row and the share button are hidden.
                            data.totalDebt == 0.0 -> {
                                findViewById<TextView>(R.id.tv_total_label)?.text = "Lunas"
                                findViewById<TextView>(R.id.tv_total_amount)?.setTextColor(
                                    ContextCompat.getColor(
                                        this@POSDebtHistoryDetailActivity,
                                        R.color.black87
                                    )
                                )
                                findViewById<ConstraintLayout>(R.id.cl_due_date)?.let {
                                    ViewUtils.hide(it)
                                }
                                findViewById<TextView>(R.id.tv_share)?.let {
                                    ViewUtils.hide(it)
                                }
                            }

                            // A positive total uses green, shows the due-date row and hides share.
                            data.totalDebt > 0 -> {
                                findViewById<TextView>(R.id.tv_total_label)?.text = "Total Utang Anda"
                                findViewById<TextView>(R.id.tv_total_amount)?.setTextColor(
                                    ContextCompat.getColor(
                                        this@POSDebtHistoryDetailActivity,
                                        R.color.green
                                    )
                                )
                                findViewById<ConstraintLayout>(R.id.cl_due_date)?.let {
                                    ViewUtils.show(it)
                                }
                                findViewById<TextView>(R.id.tv_share)?.let {
                                    ViewUtils.hide(it)
                                }
                            }

                            else -> {
                                // Negative totals land here: red colour, with both the due-date
                                // row and the share action shown.
                                findViewById<TextView>(R.id.tv_total_label)?.text =
                                    "Total Utang Pelanggan"
                                findViewById<TextView>(R.id.tv_total_amount)?.setTextColor(
                                    ContextCompat.getColor(
                                        this@POSDebtHistoryDetailActivity,
                                        R.color.red
                                    )
                                )
                                findViewById<ConstraintLayout>(R.id.cl_due_date)?.let {
                                    ViewUtils.show(it)
                                }
                                findViewById<TextView>(R.id.tv_share)?.let {
                                    ViewUtils.show(it)
                                }
                            }
                        }

                        // The sign is only expressed through the label and colour chosen above;
                        // the amount itself is shown without it, so -50000.0 and 50000.0 both
                        // display as 50000.
                        findViewById<TextView>(R.id.tv_total_amount)?.let {
                            CurrencyFormatter.setCurrency(
                                it,
                                abs(data.totalDebt)
                            )
                        }

                        // The history header, column labels and list container are shown or hidden
                        // together, depending only on whether histories is empty.
                        if (data.histories.isNotEmpty()) {
                            findViewById<ConstraintLayout>(R.id.cl_history)?.let { ViewUtils.show(it) }

                            findViewById<TextView>(R.id.tv_history_header)?.let { ViewUtils.show(it) }
                            findViewById<TextView>(R.id.tv_history_date_label)?.let { ViewUtils.show(it) }
                            findViewById<TextView>(R.id.tv_history_amount_label)?.let { ViewUtils.show(it) }
                            findViewById<ConstraintLayout>(R.id.cl_history_list)?.let { ViewUtils.show(it) }
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_history)?.let { ViewUtils.hide(it) }

                            findViewById<TextView>(R.id.tv_history_header)?.let {
                                ViewUtils.hide(it)
                            }
                            findViewById<TextView>(R.id.tv_history_date_label)?.let {
                                ViewUtils.hide(it)
                            }
                            findViewById<TextView>(R.id.tv_history_amount_label)?.let {
                                ViewUtils.hide(it)
                            }
                            findViewById<ConstraintLayout>(R.id.cl_history_list)?.let { ViewUtils.hide(it) }
                        }

                        // Opens the debtor info editor prefilled with the current name and phone;
                        // the snackbar runs only when that screen returns OK without a deletion.
                        costumerServiceView?.setOnClickListener {
                            startDebtorInfoForResult(
                                debtorId = data.id,
                                name = data.name,
                                phone = data.phone,
                                requestCode = 20003
                            ) {
                                showSnackbar(
                                    getString(R.string.label_success_change_customer_detail),
                                    findViewById<RecyclerView>(R.id.rv_result)
                                )
                            }
                        }

                        // The report screen needs only the debtor id, taken from the fetched data
                        // rather than the Intent.
                        findViewById<TextView>(R.id.tv_report)?.setOnClickListener {
                            startActivity(
                                POSDebtReportUserActivity.createIntent(
                                    this@POSDebtHistoryDetailActivity, data.id
                                )
                            )
                        }

                        findViewById<TextView>(R.id.tv_share)?.setOnClickListener {
                            // Sharing needs a phone number; without one the user is sent to the
                            // add-phone dialog, which leads to the debtor info editor.
                            if (data.phone.isNotEmpty()) {
                                startActivity(
                                    POSDebtHistoryShareActivity.createIntent(
                                        this@POSDebtHistoryDetailActivity,
                                        DebtHistoryData(
                                            data.id,
                                            data.name,
                                            data.phone,
                                            data.summary,
                                            data.detail,
                                            data.totalDebt
                                        )
                                    )
                                )
                            } else {
                                // data.id and data.name are passed so the editor opens for this
                                // same debtor, with an empty phone.
                                showAddPhoneDialogInternal(data.id, data.name)
                            }
                        }

                        findViewById<TextView>(R.id.tv_call)?.setOnClickListener {
                            if (data.phone.isNotEmpty()) {
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // does not place the call, so no call permission is needed.
                                startActivity(
                                    Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:${data.phone}")
                                    )
                                )
                            } else {
                                showAddPhoneDialogInternal(data.id, data.name)
                            }
                        }

                        // Adding debt and recording a payment open the same pay screen with the
                        // same request code; only the paymentType string differs.
                        findViewById<TextView>(R.id.tv_add_debt)?.setOnClickListener {
                            ActivityLauncher.launchForResult(
                                this@POSDebtHistoryDetailActivity,
                                POSDebtPayActivity.createIntent(
                                    this@POSDebtHistoryDetailActivity,
                                    DebtPaymentRequest(
                                        debtorId = intent.getIntExtra(PARAM_DEBTOR_ID, 0),
                                        debtorName = data.name,
                                        paymentType = "debt"
                                    )
                                ), 20004
                            ) {
                                // Only RESULT_OK shows the snackbar; the list itself refreshes
                                // through onResume when this screen comes back.
                                onResult { _, resultCode, _ ->
                                    if (resultCode == Activity.RESULT_OK) {
                                        showSnackbar(
                                            getString(R.string.label_success_pay_debt),
                                            findViewById<RecyclerView>(R.id.rv_result)
                                        )
                                    }
                                }
                            }
                        }

                        // Same flow as the add-debt button above, with paymentType "payment"; both
                        // buttons show the same success message.
                        findViewById<TextView>(R.id.tv_add_payment)?.setOnClickListener {
                            ActivityLauncher.launchForResult(
                                this@POSDebtHistoryDetailActivity,
                                POSDebtPayActivity.createIntent(
                                    this@POSDebtHistoryDetailActivity,
                                    DebtPaymentRequest(
                                        debtorId = intent.getIntExtra(PARAM_DEBTOR_ID, 0),
                                        debtorName = data.name,
                                        paymentType = "payment"
                                    )
                                ), 20004
                            ) {
                                onResult { _, resultCode, _ ->
                                    if (resultCode == Activity.RESULT_OK) {
                                        showSnackbar(
                                            getString(R.string.label_success_pay_debt),
                                            findViewById<RecyclerView>(R.id.rv_result)
                                        )
                                    }
                                }
                            }
                        }

                        // selectedDate must be set before updateDueDateStatus runs, since that
                        // method reads only the field; with no due date, resetDueDate clears both
                        // the field and the views.
                        data.dueDate?.let {
                            selectedDate = DateTime(it.date)
                            updateDueDateStatus()
                        } ?: kotlin.run {
                            resetDueDate()
                        }

                        // The current DebtDueDate (or null) is captured so the picker can choose
                        // between update and create, and whether deletion is offered.
                        findViewById<ConstraintLayout>(R.id.cl_due_date)?.setOnClickListener {
                            showDatePicker(data.id, data.dueDate)
                        }

                        // Clearing first keeps a refetch from appending duplicates of rows already
                        // in the list.
                        debtAdapter.clear()
                        // Each row also gets the parent debtor's id and name, which the history
                        // items themselves do not carry.
                        debtAdapter.addAll(data.histories.map { debtHistory ->
                            DebtHistoryRow(
                                id = debtHistory.id,
                                amount = debtHistory.amount,
                                method = debtHistory.method,
                                status = debtHistory.status,
                                image = debtHistory.image,
                                orderIdReferenceNumber = debtHistory.orderIdReferenceNumber,
                                createdAt = debtHistory.createdAt,
                                transactionDate = debtHistory.transactionDate,
                                debtorId = data.id,
                                debtorName = data.name
                            )
                        })
                    }

                    is Resource.Failure -> {
                        // handleError receives a block that replaces cl_main with an error state
                        // whose retry removes that state and runs the whole fetch again.
                        handleError(
                            value.error,
                            {
                                findViewById<ConstraintLayout>(R.id.cl_main)?.let { container ->
                                    ViewStateUtils.showErrorState(container) {
                                        // hideErrorState runs before the refetch, so the loading
                                        // skeleton is not drawn on top of the error view.
                                        onRetry {
                                            findViewById<ConstraintLayout>(R.id.cl_main)?.let {
                                                ViewStateUtils.hideErrorState(it)
                                            }
                                            fetchDebtorDetail()
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    /**
     * Picker for the due date; a picked date saves through updateDueDate when a due date exists
     * and through createDueDate when it does not.
     */
    private fun showDatePicker(
        debtorId: Int,
        dueDate: DebtDueDate?
    ) {
        // The dialog opens on the current due date, or on today when none is set.
        val calendar = selectedDate ?: DateTime()
        // DatePickerDialog months are 0-based and Joda months 1-based, so picking March gives
        // month 2, stored as 3; the picked date keeps the current time of day, and its ISO-8601
        // toString() is what gets sent.
        val dialog = DatePickerDialog(
            this,
            R.style.DatePickerDialogTheme,
            { _, year, month, day ->
                selectedDate = DateTime()
                    .withYear(year)
                    .withMonthOfYear(month + 1)
                    .withDayOfMonth(day)

                // dueDate.id is the due-date record id, not the debtor id, so an update targets
                // the existing record.
                if (dueDate != null) {
                    updateDebtorInfo(dueDate.id, selectedDate.toString())
                } else {
                    submitDebtorNoteInternal(debtorId, selectedDate.toString())
                }
            },
            calendar.year,
            calendar.monthOfYear - 1,
            calendar.dayOfMonth
        )

        // Passing the dialog itself as listener lets DatePickerDialog handle the positive press as
        // its normal date-set path, which fires the callback above; the negative button just
        // dismisses.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "PILIH", dialog)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "BATAL", dialog)
        // The neutral button deletes only when a due date exists; with none, pressing it just
        // closes the dialog.
        dialog.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            "HAPUS",
            DialogInterface.OnClickListener { _, _ ->
                dueDate?.let { dueDateResult ->
                    deleteDebtInternal(dueDateResult.id)
                }
            }
        )
        dialog.show()
    }

    /**
     * Sends a new date for an existing due-date record; loading uses the blocking dialog, and
     * success reruns the full detail fetch so the screen shows the server's state.
     */
    private fun updateDebtorInfo(id: Int, expiredAt: String) {
        viewModel.updateDueDate(
            id, expiredAt
        ).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> showLoading(resource.isLoading)
                is Resource.Success -> {
                    reloadDetailFromIntent()
                }
                is Resource.Failure -> showError(resource.error)
            }
        })
    }

    /**
     * Removes the due-date record; on success the refetch returns no dueDate, and the screen falls
     * back to its set-due-date state.
     */
    private fun deleteDebtInternal(id: Int) {
        viewModel.deleteDueDate(id).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> showLoading(resource.isLoading)
                is Resource.Success -> {
                    reloadDetailFromIntent()
                }
                is Resource.Failure -> showError(resource.error)
            }
        })
    }

    /**
     * Creates a due date for a debtor that has none, keyed by the debtor id rather than a due-date
     * id.
     */
    private fun submitDebtorNoteInternal(id: Int, expiredAt: String) {
        viewModel.createDueDate(id, expiredAt).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> showLoading(resource.isLoading)
                is Resource.Success -> {
                    reloadDetailFromIntent()
                }
                is Resource.Failure -> showError(resource.error)
            }
        })
    }

    /**
     * Wrapper shared by the three due-date calls; it reloads using the debtor id from the Intent.
     */
    private fun reloadDetailFromIntent() {
        fetchDebtorDetail()
    }

    /**
     * Clears selectedDate, so the next date-picker opening starts on today, and shows only the
     * set-due-date prompt.
     */
    private fun resetDueDate() {
        selectedDate = null

        findViewById<TextView>(R.id.tv_set_due_date)?.let {
            ViewUtils.show(it)
        }
        findViewById<TextView>(R.id.tv_due_date_label)?.let {
            ViewUtils.hide(it)
        }
        findViewById<TextView>(R.id.tv_due_date_value)?.let {
            ViewUtils.hide(it)
        }
        // Texts are emptied as well as hidden, so a later state that shows these views does not
        // briefly show old values.
        findViewById<TextView>(R.id.tv_due_date_label)?.text = ""
        findViewById<TextView>(R.id.tv_due_date_value)?.text = ""
    }

    /**
     * Picks one of three displays: today, a future date or a past date, in that order of checks.
     */
    private fun updateDueDateStatus() {
        // Falls back to the reset state when no date is set or the value view is missing.
        selectedDate?.let { date ->
            when {
                // Compared by calendar day, so any time later today still counts as today and
                // never reaches the future branch; the today label is HTML-formatted and the value
                // view is hidden.
                date.toLocalDate() == DateTime().toLocalDate() -> {
                    findViewById<TextView>(R.id.tv_due_date_value)?.let {
                        ViewUtils.hide(it)
                    }
                    findViewById<TextView>(R.id.tv_set_due_date)?.let {
                        ViewUtils.hide(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_label)?.let {
                        ViewUtils.show(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_label)?.text =
                        HtmlCompat.fromHtml(
                            getString(R.string.label_debt_due_date_today),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                }

                // A future date shows the label and value views with the value in blue, for
                // example a due date tomorrow at 09:00.
                date > DateTime() -> {
                    findViewById<TextView>(R.id.tv_set_due_date)?.let {
                        ViewUtils.hide(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_label)?.let {
                        ViewUtils.show(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_value)?.let {
                        ViewUtils.show(it)
                    }

                    findViewById<TextView>(R.id.tv_due_date_label)?.text = getString(R.string.label_debt_due_date)
                    // The second element of the pair from toStartDateDuration becomes the value
                    // text, or an empty string if that pair or the date is null.
                    findViewById<TextView>(R.id.tv_due_date_value)?.text =
                        selectedDate?.toStartDateDuration(this)?.second ?: ""

                    findViewById<TextView>(R.id.tv_due_date_value)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue
                        )
                    )
                }

                // A past date before today uses the past label and a red value; otherwise it
                // mirrors the future branch.
                date < DateTime() -> {
                    findViewById<TextView>(R.id.tv_set_due_date)?.let {
                        ViewUtils.hide(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_label)?.let {
                        ViewUtils.show(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_value)?.let {
                        ViewUtils.show(it)
                    }
                    findViewById<TextView>(R.id.tv_due_date_label)?.text =
                        getString(R.string.label_debt_due_date_past)
                    findViewById<TextView>(R.id.tv_due_date_value)?.text =
                        selectedDate?.toStartDateDuration(this)?.second ?: ""
                    findViewById<TextView>(R.id.tv_due_date_value)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        )
                    )
                }

                else -> resetDueDate()
            }
        } ?: kotlin.run {
            resetDueDate()
        }
    }

    /**
     * Mutation errors go through handleError; a BadRequestError shows its own errorMessage, and
     * any other error shows the default snackbar.
     */
    private fun showError(error: Throwable) {
        handleError(error, { e ->
            if (e is BadRequestError) {
                showSnackbar(e.errorMessage)
            } else {
                showSnackbar()
            }
        })
    }

    /**
     * Shown when share or call is tapped without a phone; its button opens the debtor info editor
     * with an empty phone for this debtor.
     */
    private fun showAddPhoneDialogInternal(debtorId: Int, name: String) {
        InfoDialog(
            this, InfoDialog.Model(
                resId = R.drawable.il_no_contact_found,
                labelTitle = "Nomor Belum Tercatat",
                labelDesc = "Masukkan nomor telepon pelanggan untuk dapat melakukan penagihan utang.",
                labelButton = "LANJUTKAN"
            ) {
                startDebtorInfoForResult(
                    debtorId = debtorId,
                    name = name,
                    phone = "",
                    requestCode = 20003
                ) {
                    showSnackbar(
                        getString(R.string.label_success_change_customer_detail),
                        findViewById<RecyclerView>(R.id.rv_result)
                    )
                }
            }).show()
    }

    /**
     * The doAfterHide callback runs only on RESULT_OK, when the debtor was not deleted.
     */
    private fun startDebtorInfoForResult(
        debtorId: Int,
        name: String,
        phone: String,
        requestCode: Int,
        doAfterHide: () -> Unit
    ) {
        // The editor receives a DebtorInfo2 built from the given id, name and phone; the result is
        // delivered through the onResult block below.
        ActivityLauncher.launchForResult(
            this@POSDebtHistoryDetailActivity,
            POSDebtDebtorInfoActivity.newIntent(
                this@POSDebtHistoryDetailActivity,
                DebtorInfo2(
                    id = debtorId,
                    name = name,
                    phone = phone
                )
            ), requestCode
        ) {
            // Any non-OK result, such as the user backing out, does nothing here.
            onResult { _: Int, resultCode: Int, data: Intent? ->
                if (resultCode == Activity.RESULT_OK) {
                    // The debtor was deleted on the info screen, so this detail screen closes too.
                    if (data?.getBooleanExtra(
                            "isDelete",
                            false
                        ) == true
                    ) {
                        // RESULT_OK is set before finish so the caller of this screen also learns
                        // that the debtor is gone; the toast still shows after finish.
                        setResult(Activity.RESULT_OK)
                        finish()
                        Toast.makeText(
                            this@POSDebtHistoryDetailActivity,
                            getString(R.string.label_debtor_delete_success), Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        doAfterHide()
                    }
                }
            }
        }
    }

    /**
     * Used only by the due-date calls; the detail fetch drives its own in-layout loading state.
     */
    private fun showLoading(show: Boolean) {
        loadingHelper.setLoading(show)
    }

    companion object {
        /**
         * Intent extra key read by fetchDebtorDetail and by both pay buttons.
         */
        private const val PARAM_DEBTOR_ID = "DEBTOR_ID"

        /**
         * The only way shown to build this screen's Intent, so the id extra is always present when
         * launched through it.
         */
        fun createIntent(context: Context, debtorId: Int): Intent {
            return Intent(context, POSDebtHistoryDetailActivity::class.java).putExtra(
                PARAM_DEBTOR_ID,
                debtorId
            )
        }
    }
}
