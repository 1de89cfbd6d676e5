/*
 * Records a debt or receives a repayment against one contact. Amounts are entered on an in-screen
 * calculator. The `total` string holds the raw expression, and every assignment to it goes through
 * TotalProperty. TotalProperty redraws the expression, writes the evaluated amount into tv_price
 * and turns the submit controls on or off. Validation and both submit paths read the amount back
 * from tv_price's text rather than from `total`. An entity with a positive amount is prefilled and
 * submitted through receiveDebt. Any other entity is submitted through createDebt.
 */
package com.ixrozo.android.pos.debt.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.common.error.http.BadRequestError
import app.feature.pos.debt.BluetoothViewModel
import core.common.app.pos.debt.model.DebtEntity
import core.common.app.storage.StatusFlags
import app.feature.calculator.util.AmountUtils
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils as DimensionUtils
import n.j.c.c.ViewUtils
import java.math.BigInteger
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class POSDebtPayActivity : AppCompatActivity() {

    /**
     * Starts as the current moment. It is replaced by the entity's timestamp when editing, or by
     * the date picked in the dialog, and is sent as its toString() form.
     */
    private var date = DateTime()
    private val helper by lazy { LoadingDialog(this) }
    /**
     * Reads the DebtEntity that createIntent stored under BUNDLE. This screen should therefore be
     * started only through createIntent.
     */
    private val entity by lazy { intent.getParcelableExtra<DebtEntity>(BUNDLE) }
    /**
     * Delegated, so every write, including the clear, backspace and equals handlers, runs
     * TotalProperty.afterChange and refreshes the price, expression and button states.
     */
    private var total by TotalProperty("", this)

    /**
     * Uses no synchronization. In this class the view model is touched only from UI callbacks.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BluetoothViewModel>()
    }

    companion object {
        private const val BUNDLE = "BUNDLE"

        /**
         * Puts the entity under the same BUNDLE key that the `entity` lazy property later reads.
         */
        fun createIntent(context: Context, entity: DebtEntity): Intent {
            val intent = Intent(context, POSDebtPayActivity::class.java)
            intent.putExtra(BUNDLE, entity)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_pay)

        ToolbarHelper.setupToolbar(this)
        // Entities typed "debt" get the giving title, description and red price. Every other type
        // gets the receiving wording and green.
        if (entity.type() == "debt") {
            title = "Beri Uang"
            findViewById<TextView>(R.id.tv_description)?.text = "Anda Memberi ${entity.name()}"
            findViewById<TextView>(R.id.tv_price)?.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else {
            title = "Terima Uang"
            findViewById<TextView>(R.id.tv_description)?.text = "Anda Menerima dari ${entity.name()}"
            findViewById<TextView>(R.id.tv_price)?.setTextColor(ContextCompat.getColor(this, R.color.green))
        }

        // A positive amount means an existing record is being settled. Its amount, date and note
        // are prefilled. The assignment to total happens after setContentView, so afterChange can
        // find the views it updates.
        if (entity.amount() > 0) {
            total = BigInteger.valueOf(entity.amount().toLong()).toString()
            date = DateTime(entity.timeMillis())
            findViewById<EditText>(R.id.et_note)?.setText(entity.note())
        }

        findViewById<TextView>(R.id.tv_date)?.text =
            ActivityUtils.formatDate(date, this).text()
        findViewById<TextView>(R.id.tv_date)?.setOnClickListener {
            // DatePickerDialog months are zero-based and Joda's are one-based. That is why the
            // current month is passed as monthOfYear - 1 and the picked one is stored as
            // monthOfYear + 1; for example, picker month 0 becomes January (1).
            DatePickerDialog(this,
                R.style.DatePickerDialogTheme,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    date = DateTime().withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(
                        dayOfMonth
                    )
                    findViewById<TextView>(R.id.tv_date)?.text =
                        ActivityUtils.formatDate(date, this).text()
                }, date.year, date.monthOfYear - 1, date.dayOfMonth).show()
        }

        // The submit button and tv_calculator_submit share the same rule: validate first, then
        // receive when the entity already has an amount, otherwise create.
        findViewById<TextView>(R.id.tv_submit)?.let { view ->
            ViewUtils.setOnClick(view) {
                if (validateTotal()) {
                    if (entity.amount() > 0) submitReceive() else submitDebt()
                }
            }
        }

        bindListeners()
    }

    /**
     * validateTotal checks the amount shown before this input is appended, so the refusal applies
     * to the next key press after the display grows too large.
     */
    private fun appendInput(input: String) {
        if (validateTotal()) {
            total += input
        }
    }

    /**
     * Operators are ignored on an empty expression, so an expression never starts with one.
     */
    private fun inputOperator(operator: String) {
        if (validateTotal() && total.isNotEmpty()) {
            // Replaces a trailing operator instead of stacking two. For example, "12+" followed by
            // × becomes "12" and then "12×".
            if (StringUtils.right(total, 1) == "-" ||
                StringUtils.right(total, 1) == "+" ||
                StringUtils.right(total, 1) == "×" ||
                StringUtils.right(total, 1) == "÷"
            ) {
                total = StringUtils.chop(total)
            }
            total += operator
            findViewById<LinearLayout>(R.id.layout_expression)?.let { ViewUtils.show(it) }
            findViewById<TextView>(R.id.tv_expression)?.setText(total)
        }
    }

    /**
     * Observable delegate that keeps the calculator views in step with the expression string. It
     * holds the activity so it can look up views on each change.
     */
    class TotalProperty(
        initializer: String,
        private val activity: POSDebtPayActivity
    ) : ObservableProperty<String>(initializer) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ) {
            // Assigning the same string again does nothing.
            if (oldValue != newValue) {
                // Spaces are dropped before the trailing-operator check. For example, "12 + "
                // becomes "12+", then "12", and that is what AmountUtils.parseAmount receives.
                var nvalue = newValue.replace(" ", "")
                // A trailing operator is left out when the expression is evaluated
                if (nvalue.isNotEmpty() && (StringUtils.right(nvalue, 1) == "-" ||
                            StringUtils.right(nvalue, 1) == "+" ||
                            StringUtils.right(nvalue, 1) == "×" ||
                            StringUtils.right(nvalue, 1) == "÷")
                ) {
                    nvalue = StringUtils.chop(nvalue)
                }
                // The expression view shows the unmodified newValue, trailing operator included.
                activity.findViewById<TextView>(R.id.tv_expression)?.text = newValue
                activity.findViewById<TextView>(R.id.tv_price)?.let {
                    // An empty expression is shown as 0.0, and parseAmount is not called on it.
                    CurrencyFormatter.setAmount(
                        it,
                        if (nvalue.isNotEmpty()) AmountUtils.parseAmount(nvalue) else 0.0
                    )
                }
                // The submit buttons and the result layout follow whether anything evaluable is
                // left. Clearing or backspacing to empty disables both buttons.
                if (nvalue.isNotEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_submit)?.isEnabled = true
                    activity.findViewById<TextView>(R.id.tv_calculator_submit)?.isEnabled = true
                    activity.findViewById<LinearLayout>(R.id.layout_result)?.let { ViewUtils.show(it) }
                } else {
                    activity.findViewById<TextView>(R.id.tv_submit)?.isEnabled = false
                    activity.findViewById<TextView>(R.id.tv_calculator_submit)?.isEnabled = false
                    activity.findViewById<LinearLayout>(R.id.layout_result)?.let { ViewUtils.hide(it) }
                }
            }
        }
    }

    private fun bindListeners() {
        // While the soft keyboard is open the calculator is hidden and the submit button is shown instead
        findViewById<ConstraintLayout>(R.id.layout_root)?.viewTreeObserver?.addOnGlobalLayoutListener {
            // Compares the window's root height with this layout's height. A gap larger than 200dp
            // is treated as the soft keyboard being open.
            val heightDiff =
                findViewById<ConstraintLayout>(R.id.layout_root)?.rootView?.height!! - findViewById<ConstraintLayout>(
                    R.id.layout_root
                )?.height!!
            if (heightDiff > DimensionUtils.dpToPx(200, this)) {
                findViewById<ConstraintLayout>(R.id.layout_calculator)?.let { ViewUtils.hide(it) }
                findViewById<TextView>(R.id.tv_submit)?.let { ViewUtils.show(it) }
            } else {
                findViewById<ConstraintLayout>(R.id.layout_calculator)?.let { ViewUtils.show(it) }
                findViewById<TextView>(R.id.tv_submit)?.let { ViewUtils.hide(it) }
            }
        }

        // Tapping the price brings the calculator back, for example after the keyboard hid it.
        findViewById<TextView>(R.id.tv_price)?.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.layout_calculator)?.let { ViewUtils.show(it) }
        }

        findViewById<TextView>(R.id.tv_clear)?.setOnClickListener {
            // Setting total to empty also disables the submit buttons through afterChange. Only
            // the expression row is hidden here.
            total = ""
            findViewById<LinearLayout>(R.id.layout_expression)?.let { ViewUtils.hide(it) }
        }

        findViewById<TextView>(R.id.tv_divide)?.setOnClickListener {
            inputOperator("÷")
        }

        findViewById<TextView>(R.id.tv_multiply)?.setOnClickListener {
            inputOperator("×")
        }

        findViewById<TextView>(R.id.tv_plus)?.setOnClickListener {
            inputOperator("+")
        }

        findViewById<TextView>(R.id.tv_minus)?.setOnClickListener {
            inputOperator("-")
        }

        findViewById<ImageView>(R.id.iv_backspace)?.setOnClickListener {
            // Removes the last character, digit or operator. afterChange then recomputes the
            // amount.
            if (total.isNotEmpty()) {
                total = StringUtils.chop(total)
            }
        }

        findViewById<TextView>(R.id.tv_number_1)?.setOnClickListener {
            appendInput("1")
        }

        findViewById<TextView>(R.id.tv_number_2)?.setOnClickListener {
            appendInput("2")
        }

        findViewById<TextView>(R.id.tv_number_3)?.setOnClickListener {
            appendInput("3")
        }

        findViewById<TextView>(R.id.tv_number_4)?.setOnClickListener {
            appendInput("4")
        }

        findViewById<TextView>(R.id.tv_number_5)?.setOnClickListener {
            appendInput("5")
        }

        findViewById<TextView>(R.id.tv_number_6)?.setOnClickListener {
            appendInput("6")
        }

        findViewById<TextView>(R.id.tv_number_7)?.setOnClickListener {
            appendInput("7")
        }

        findViewById<TextView>(R.id.tv_number_8)?.setOnClickListener {
            appendInput("8")
        }

        findViewById<TextView>(R.id.tv_number_9)?.setOnClickListener {
            appendInput("9")
        }

        findViewById<TextView>(R.id.tv_number_0)?.setOnClickListener {
            // Zero keys need a non-empty expression, so the amount cannot start with 0 or 000.
            // After an operator they are allowed, as in "12+0".
            if (total.isNotEmpty()) {
                appendInput("0")
            }
        }

        findViewById<TextView>(R.id.tv_number_000)?.setOnClickListener {
            if (total.isNotEmpty()) {
                appendInput("000")
            }
        }

        // Collapses the expression into its evaluated result by copying the unformatted tv_price
        // text back into total. For example, "2×3" becomes the displayed result as a plain string,
        // and the expression row is hidden.
        findViewById<TextView>(R.id.tv_equals)?.setOnClickListener {
            if (total.isNotEmpty()) {
                total =
                    (AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()))
                findViewById<LinearLayout>(R.id.layout_expression)?.let { ViewUtils.hide(it) }
            }
        }

        findViewById<TextView>(R.id.tv_calculator_submit)?.setOnClickListener {
            if (validateTotal()) {
                if (entity.amount() > 0) submitReceive() else submitDebt()
            }
        }
    }

    /**
     * Reads the amount displayed in tv_price rather than total. An unformatted string longer than
     * 18 characters is rejected, and so are the "∞" and "NaN" results a calculation can produce.
     * Each rejection shows its own error and returns false.
     */
    private fun validateTotal(): Boolean {
        // Uses `!!`, so this throws if the layout has no tv_price.
        if (AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()).length > 18) {
            ErrorHandler.showError(this, "Jumlah terlalu besar")
            return false
        } else if (AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)?.text.toString()) == "∞" ||
            AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)?.text.toString()) == "NaN"
        ) {
            ErrorHandler.showError(this, "Perhitungan bermasalah")
            return false
        }
        return true
    }

    /**
     * Creates a new record from the note, the displayed amount, the entity's contact and type, and
     * the selected date. It observes the returned data with this activity as lifecycle owner.
     */
    private fun submitDebt() {
        viewModel.createDebt(
            findViewById<EditText>(R.id.et_note)?.text.toString(),
            AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()).toDouble(),
            entity.contactId(),
            date.toString(),
            entity.type()
        ).observe(
            this, Observer {
                when (it) {
                    is Resource.Loading -> helper.setLoading(it.isLoading)
                    is Resource.Success -> {
                        // Marks a status flag keyed by the entity type through the Koin-provided
                        // StatusFlags. Then it closes this screen and opens the success screen
                        // with the returned data and the same displayed amount.
                        get<StatusFlags>().mark("AKTIF_${entity.type()}")
                        finish()
                        startActivity(
                            POSDebtSuccessActivity.createIntent(
                                this,
                                it.data,
                                AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()).toDouble()
                            )
                        )
                    }
                    is Resource.Failure -> ErrorHandler.handleError(
                        this,
                        it.error,
                        { error ->
                            when (error) {
                                is BadRequestError -> ErrorHandler.showError(this, error.errorMessage)
                                else -> ErrorHandler.showError(this)
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Settles the existing record identified by entity.id(). It sends the same note, amount,
     * contact, date and type fields as submitDebt.
     */
    private fun submitReceive() {
        viewModel.receiveDebt(
            entity.id(),
            findViewById<EditText>(R.id.et_note)?.text.toString(),
            AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()).toDouble(),
            entity.contactId(),
            date.toString(),
            entity.type()
        ).observe(
            this, Observer {
                when (it) {
                    is Resource.Loading -> helper.setLoading(it.isLoading)
                    is Resource.Success -> {
                        // putExtra returns the intent itself, so each setResult call passes the
                        // same launching intent. By the last call that intent carries amount, note
                        // and date together, and the caller receives all three.
                        intent.apply {
                            setResult(
                                RESULT_OK,
                                putExtra(
                                    "amount",
                                    AmountUtils.unformat(findViewById<TextView>(R.id.tv_price)!!.text.toString()).toDouble()
                                )
                            )
                            setResult(
                                RESULT_OK,
                                putExtra(
                                    "note",
                                    findViewById<EditText>(R.id.et_note)?.text.toString()
                                )
                            )
                            setResult(RESULT_OK, putExtra("date", date.toString()))
                        }
                        // Unlike submitDebt, no success screen is opened. The result is returned
                        // to whoever started this activity.
                        finish()
                    }
                    is Resource.Failure -> ErrorHandler.handleError(
                        this,
                        it.error,
                        { error ->
                            when (error) {
                                is BadRequestError -> ErrorHandler.showError(this, error.errorMessage)
                                else -> ErrorHandler.showError(this)
                            }
                        }
                    )
                }
            })
    }

    /**
     * The toolbar's home button behaves like the system back press. Other items go to the default
     * handling.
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
}
