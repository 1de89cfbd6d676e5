/*
 * Lets the user create, edit or delete one cashier record (sale, expense or the "ppob" type) by
 * typing its amount on an on-screen calculator, picking a date, a note and an optional contact.
 * Each assignment to total goes through TotalDelegate, which evaluates the expression and writes
 * the formatted result into tv_price. The save, update and delete paths read the amount back from
 * tv_price, not from total. Each ViewModel call returns an observable Resource stream: Loading
 * drives the progress dialog, Failure shows an error, and Success sets a result and finishes.
 */
package com.ixrozo.android.pos.cashier.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.feature.calculator.util.AmountUtils
import n.j.c.c.ViewUtils as BackConfirmDialog
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils
import app.feature.pos.cashier.BluetoothViewModel
import app.feature.pos.cashier.entity.model.CashierEntity
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.pos.debt.activity.POSDebtDebtorsActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.common.error.http.BadRequestError
import kotlinx.android.synthetic.main.activity_cashier_pay.*
import org.apache.commons.lang3.StringUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.math.BigInteger
import java.util.Locale
import org.joda.time.DateTime

class CashierPayActivity : AppCompatActivity() {

    companion object {
        /**
         * The entity must travel under the "BUNDLE" key, because the entity property reads it back
         * from that same key.
         */
        fun createIntent(context: Context,
                         entity: CashierEntity) : Intent {
            val intent = Intent(context, CashierPayActivity::class.java)
            intent.putExtra("BUNDLE", entity)
            return intent
        }
    }

    /**
     * Read on first use; because the declared type is non-null, starting this screen without the
     * extra fails at that first access.
     */
    private val entity: CashierEntity by lazy {
        intent.getParcelableExtra<CashierEntity>("BUNDLE")
    }

    /**
     * Holds the raw calculator expression, for example "12+3×2". Every change runs
     * TotalDelegate.afterChange, which refreshes the displayed result and the save buttons. The
     * empty start value does not fire the callback.
     */
    private var total : String by TotalDelegate("", this)

    /**
     * Defaults to the current moment, is replaced by the record's date when editing, and is sent
     * as text on save.
     */
    private var date : DateTime = DateTime()

    /**
     * 0 means no contact is attached, and it is sent as 0 in that case.
     */
    private var debtorId : Int = 0

    private val viewModel: BluetoothViewModel by viewModel()

    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to ActivityLauncher, because pickDebtor opens the contact list
        // through ActivityLauncher.launchForResult and waits for its onResult callback.
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier_pay)

        ToolbarHelper.setup(this)
        title = "Pencatatan Baru"

        // Expenses show the amount in red and hide the extra expense field; every other type shows
        // it in green with that field.
        if(entity.type == "expenses") {
            txtTransactionType?.text = "Pengeluaran"
            tv_price?.setTextColor(ContextCompat.getColor(this, R.color.red))
            ViewUtils.hide(tv_expense_label)
            ViewUtils.hide(et_expense)
        } else {
            txtTransactionType?.text = "Penjualan"
            tv_price?.setTextColor(ContextCompat.getColor(this, R.color.green))
            ViewUtils.show(tv_expense_label)
            ViewUtils.show(et_expense)
        }

        // An id above 0 means an existing record is being edited. Setting total here also fills
        // tv_price through the delegate. toLong keeps only the whole-number part, so the
        // calculator starts from plain digits.
        if(entity.id > 0){
            title = "Ubah Pencatatan"
            total = BigInteger.valueOf(entity.amount.toLong()).toString()
            date = DateTime(entity.dateMillis)
            edtNote?.setText(entity.note)
            CurrencyFormatter.setAmount(et_expense, entity.expenseAmount)
        }

        // For "ppob" the amount and expense come fixed from the entity and the expense field is
        // locked. If the edit block already set the same total, the delegate sees no change and
        // returns early.
        if(entity.type == "ppob") {
            total = BigInteger.valueOf(entity.amount.toLong()).toString()
            CurrencyFormatter.setAmount(et_expense, entity.expenseAmount)
            et_expense.isEnabled = false
            et_expense.setBackgroundResource(R.drawable.shape_lightgrey_round)
        }

        // Pre-selects a contact carried in the entity and shows the clear icon so it can be
        // removed.
        if(entity.debtorId > 0){
            debtorId = entity.debtorId
            tv_contact.text = "${entity.debtorName}\n${entity.debtorPhone}"
            ViewUtils.show(iv_contact_clear)
        }

        // Expense input takes whole amounts only, formatted for the Indonesian locale.
        et_expense.setDecimalDigits(0)
        et_expense.setLocale(Locale("id", "ID"));

        txtDate?.text = ActivityUtils.formatDate(date, this).text()
        txtDate?.setOnClickListener {
            // DatePickerDialog months start at 0 and Joda months start at 1, hence +1 on the way
            // in and -1 on the way out; picking March gives month 2, which becomes monthOfYear 3.
            // The new date starts from DateTime(), so its time of day is the time of picking.
            DatePickerDialog(this,
                    R.style.DatePickerDialogTheme,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        date = DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth)
                        txtDate?.text = ActivityUtils.formatDate(date, this).text()
                    },
                    date.year,
                    date.monthOfYear - 1,
                    date.dayOfMonth).show()
        }

        tv_contact.setOnClickListener {
            pickDebtor()
        }

        // The placeholder text must stay exactly "Pilih Kontak", because saveRecord compares
        // against that literal to decide whether a contact is set.
        iv_contact_clear.setOnClickListener {
            ViewUtils.hide(iv_contact_clear)
            debtorId = 0
            tv_contact.text = "Pilih Kontak"
        }

        txtSave?.let {
            ViewUtils.setOnClick(it) {
                saveRecord()
            }
        }

        setupListeners()
    }

    /**
     * Sends the evaluated amount from tv_price with its formatting stripped, the raw expense
     * value, and "paidoff" or "unpaid" from the radio button. On success the new order id is
     * returned both in the result intent and to the success screen.
     */
    private fun createRecord(){
        viewModel.createRecord(
                edtNote?.text.toString(),
                AmountUtils.stripFormatting(tv_price.text.toString()).toDouble(),
                et_expense.rawValue,
                entity.category,
                date.toString(),
                entity.type,
                debtorId,
                if(rb_paidoff.isChecked) "paidoff" else "unpaid")
                .observe(this, Observer { result ->
                    when (result) {
                        is Resource.Loading ->
                            progressDialog.setLoading(result.isLoading)

                        is Resource.Failure -> {
                            // A BadRequestError shows the message carried by that error; any other
                            // error shows the generic one.
                            handleError(result.throwable) { throwable ->
                                when (throwable) {
                                    is BadRequestError -> showError(throwable.errorMessage)
                                    else -> showError()
                                }
                            }

                        }
                        is Resource.Success -> {
                            val orderId = result.data
                            setResult(Activity.RESULT_OK, intent.putExtra("orderId", orderId))
                            finish()
                            // "ppob" records finish straight back to the caller without the
                            // success screen.
                            if (entity.type != "ppob") {
                                startActivity(CashierSuccessActivity.createIntent(this, orderId, AmountUtils.stripFormatting(tv_price.text.toString()).toDouble(), entity.type))
                            }
                        }
                    }
                })
    }

    /**
     * Same inputs as createRecord plus the record id. Note that debtorId and date come in the
     * opposite order here. Success returns RESULT_OK with no extras.
     */
    private fun updateRecord(){
        viewModel.updateRecord(entity.id,
                edtNote?.text.toString(),
                AmountUtils.stripFormatting(tv_price.text.toString()).toDouble(),
                et_expense.rawValue,
                entity.category,
                debtorId,
                date.toString(),
                entity.type,
                if(rb_paidoff.isChecked) "paidoff" else "unpaid",
                false)
                .observe(this, Observer { result ->
                    when (result) {
                        is Resource.Loading ->
                            progressDialog.setLoading(result.isLoading)

                        is Resource.Failure -> {
                            handleError(result.throwable) { throwable ->
                                when (throwable) {
                                    is BadRequestError -> showError(throwable.errorMessage)
                                    else -> showError()
                                }
                            }

                        }
                        is Resource.Success ->{
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                })
    }

    /**
     * On success the result intent carries isDelete=true, so the caller can tell a deletion from
     * an edit, which carries no extras.
     */
    private fun deleteRecord(orderId : Int) {
        viewModel.deleteRecord(orderId)
                .observe(this, Observer { result ->
                    when (result) {
                        is Resource.Loading ->
                            progressDialog.setLoading(result.isLoading)

                        is Resource.Failure -> {
                            handleError(result.throwable) { throwable ->
                                when (throwable) {
                                    is BadRequestError -> showError(throwable.errorMessage)
                                    else -> showError()
                                }
                            }

                        }
                        is Resource.Success -> {
                            setResult(Activity.RESULT_OK, intent.putExtra("isDelete", true))
                            finish()
                        }
                    }
                })
    }

    /**
     * Loads the debtor list first and only then opens the picker with it under request code 30000.
     * A missing "debtor" extra falls back to 0. Picking a contact only attaches it; the user still
     * has to save.
     */
    private fun pickDebtor(){
        viewModel.getDebtors().observe(this, Observer { result ->
            when(result){
                is Resource.Loading -> progressDialog.setLoading(result.isLoading)
                is Resource.Success -> {
                    ActivityLauncher.launchForResult(this, POSDebtDebtorsActivity.createIntent(this, result.data, true), 30000) {
                        onResult { _, resultCode, data ->
                            if (resultCode == Activity.RESULT_OK) {
                                debtorId = data?.getIntExtra("debtor", 0) ?: 0
                                ViewUtils.show(iv_contact_clear)
                                tv_contact.text = getString(R.string.contact_info, data?.getStringExtra("name"), data?.getStringExtra("phone"))

                                // Tells the user the record will be added to Piutang for expenses
                                // and to Utang otherwise.
                                showError(getString(R.string.will_added_to_contact, if(entity.type == "expenses") "Piutang" else "Utang"))
                            }
                        }
                    }
                }
                is Resource.Failure ->
                    handleError(result.throwable)
            }
        })
    }

    /**
     * Checks the displayed result, not the raw expression. More than 18 characters after stripping
     * formatting is rejected. The texts "∞" and "NaN" are also rejected, so a broken calculation
     * cannot be saved.
     */
    private fun validateTotal() : Boolean {
        if(AmountUtils.stripFormatting(tv_price.text.toString()).length > 18) {
            showError("Jumlah terlalu besar")
            return false
        }

        if(AmountUtils.stripFormatting(tv_price?.text.toString()) == "∞" || AmountUtils.stripFormatting(tv_price?.text.toString()) == "NaN"){
            showError("Perhitungan bermasalah")
            return false
        }
        return true
    }

    /**
     * An unpaid record with no contact first asks whether to attach one. One dialog callback saves
     * as-is and the other opens the contact picker. Otherwise the id decides between update (id >
     * 0) and create.
     */
    private fun saveRecord(){
        if(validateTotal()) {
            if (rb_not_paidoff.isChecked && tv_contact.text.toString() == "Pilih Kontak") {
                val title = if (entity.type == "expenses") "Catat Sebagai Piutang" else "Catat Sebagai Utang"
                val msg = if (entity.type == "expenses")
                    "Apakah Anda ingin menambahkan piutang secara otomatis ke seseorang?"
                else
                    "Apakah Anda ingin menambahkan utang secara otomatis ke seseorang?"
                DialogHelper.builder.create(this,
                        ConfirmDialogConfig(
                                title,
                                msg,
                                getString(R.string.button_no),
                                getString(R.string.label_add),
                                {
                                    if(entity.id > 0)
                                        updateRecord()
                                    else
                                        createRecord()
                                },
                                {
                                    pickDebtor()
                                })).show()
            } else {
                if(entity.id > 0)
                    updateRecord()
                else
                    createRecord()
            }
        }
    }

    /**
     * Validation runs on the value shown before this digit is added, so one press can still push
     * the result past the 18-character limit.
     */
    private fun appendInput(value : String) {
        if(validateTotal()) {
            total += value
        }
    }

    /**
     * An operator is refused while the expression is empty, so the expression never starts with
     * one. A trailing operator is replaced rather than stacked: "12+" followed by × becomes "12×".
     * The summary line then shows the raw expression.
     */
    private fun appendOperator(value : String){
        if (validateTotal() && total.length > 0) {
            if (StringUtils.right(total, 1) == "-" || StringUtils.right(total, 1) == "+" ||
                    StringUtils.right(total, 1) == "×" || StringUtils.right(total, 1) == "÷") {
                total = StringUtils.chop(total)
            }

            total += value

            lnSummary?.let { ViewUtils.show(it) }
            txtTotalCalculator?.text = total
        }
    }

    private fun setupListeners() {
        // The keyboard is treated as open when the root view is more than 200dp taller than
        // cl_main. While it is open the calculator is hidden and txtSave takes its place, so
        // saving stays reachable.
        cl_main.viewTreeObserver?.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rootViewHeight = (cl_main.rootView!!.height - cl_main.height)
            val dp200 = BackConfirmDialog.dpToPx(200, this)

            if (rootViewHeight > dp200) {
                // keyboard opened
                ViewUtils.hide(layout_calculator)
                txtSave?.let { ViewUtils.show(it) }
            } else {
                // keyboard hidden
                ViewUtils.show(layout_calculator)
                txtSave?.let { ViewUtils.hide(it) }
            }
        })

        tv_price?.setOnClickListener {
            ViewUtils.show(layout_calculator)
        }

        // Clearing to "" makes the delegate show 0, disable both save buttons and hide the detail
        // area.
        txtClear?.setOnClickListener {
            total = ""
            lnSummary?.let { ViewUtils.hide(it) }
        }

        txtOperatorDiv?.setOnClickListener {
            appendOperator("÷")
        }

        txtOperatorMul?.setOnClickListener {
            appendOperator("×")
        }

        txtOperatorAdd?.setOnClickListener {
            appendOperator("+")
        }

        txtOperatorMin?.setOnClickListener {
            appendOperator("-")
        }

        // Removes one character at a time, whether it is a digit or an operator.
        imgOperatorBackspace?.setOnClickListener {
            if(total.length > 0) {
                total = StringUtils.chop(total)
            }
        }

        txtInputBtn1?.setOnClickListener{
            appendInput("1")
        }

        txtInputBtn2?.setOnClickListener{
            appendInput("2")
        }

        txtInputBtn3?.setOnClickListener{
            appendInput("3")
        }

        txtInputBtn4?.setOnClickListener{
            appendInput("4")
        }

        txtInputBtn5?.setOnClickListener{
            appendInput("5")
        }

        txtInputBtn6?.setOnClickListener{
            appendInput("6")
        }

        txtInputBtn7?.setOnClickListener{
            appendInput("7")
        }

        txtInputBtn8?.setOnClickListener{
            appendInput("8")
        }

        txtInputBtn9?.setOnClickListener{
            appendInput("9")
        }

        // Zero and "000" are ignored on an empty expression, so the amount cannot start with
        // zeros.
        txtInputBtn0?.setOnClickListener{
            if(total.length > 0)
                appendInput("0")
        }

        txtInput00Btn?.setOnClickListener{
            if(total.length > 0)
                appendInput("000")
        }

        // Collapses the expression into its evaluated number, for example "12+3" becomes "15", by
        // copying the unformatted tv_price text back into total.
        txtOperatorEqual?.setOnClickListener {
            if(total.length > 0) {
                total = AmountUtils.stripFormatting(tv_price.text.toString())
                lnSummary?.let { ViewUtils.hide(it) }
            }
        }

        btnSave?.let {
            ViewUtils.setOnClick(it) {
                saveRecord()
            }
        }
    }

    /**
     * Reuses the action_costumer_service menu item as a delete button, shown only when editing an
     * existing record (id > 0). It asks for confirmation before deleting.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        val message = menu?.findItem(R.id.action_costumer_service)
        message?.isVisible = entity.id > 0
        (message?.actionView as? TextView)?.apply {
            text = "Hapus\nPencatatan"
            setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this@CashierPayActivity, R.drawable.ic_common_action_delete_white), null)
            setOnClickListener {
                DialogHelper.builder.create(this@CashierPayActivity,
                        ConfirmDialogConfig(
                                "Hapus Pencatatan",
                                "Apakah Anda yakin ingin menghapus pencatatan ini ?",
                                "HAPUS",
                                "BATAL",
                                {
                                    deleteRecord(entity.id)
                                })).show()
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            // The toolbar's home arrow behaves like the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
