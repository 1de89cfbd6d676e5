/*
 * Shows one order's label and price, and lets the user enter a new whole-number price and save it
 * through BluetoothViewModel. onCreate builds the bottom action bar around the price field, then
 * observeOrder loads the order detail for the ID in the intent extra and fills the field and
 * label. The button calls savePrice, which sends the field's raw value. On success the screen
 * returns RESULT_OK and closes; a BadRequestError is shown inline instead.
 */
package com.ixrozo.android.pos.cashier.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.shared.common.SimpleTextWatcher
import core.modules.common.ext.hide
import com.ixrozo.common.extension.setAmount
import core.modules.common.ext.show
import app.feature.pos.cashier.BluetoothViewModel
import app.module.feature.widget.BottomActionBar
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource.Failure
import com.ixrozo.android.arch.data.Resource.Loading
import com.ixrozo.android.arch.data.Resource.Success
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.showContent
import com.ixrozo.android.arch.extension.handleErrorMessage
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.design.atom.input.BlankCurrencyEditText
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class CashierPPOBRecordActivity : AppCompatActivity() {

    companion object Launcher {
        private const val EXTRA_ORDER_ID = "ORDER_ID"

        /**
         * Stores the order ID under the key that observeOrder and savePrice read back. savePrice
         * parses it with toInt, so the ID must be a decimal integer string.
         */
        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(context, CashierPPOBRecordActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }
    }

    private val viewModel: BluetoothViewModel by viewModel()
    private var bottomBar: BottomActionBar? = null
    /**
     * Created on first use, so the dialog exists only once a save has started.
     */
    private val loadingView by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier_ppob_record)
        title = "Harga Jual"
        setup()
        // The bar is attached to the cl_main layout and to the price field, and its button
        // triggers savePrice.
        bottomBar = BottomActionBar(this, findViewById(R.id.cl_main), 0).apply {
            attachInput(findViewById(R.id.et_price))
            setButtonText("SIMPAN")
            setOnButtonClick { savePrice() }
        }
        findViewById<BlankCurrencyEditText>(R.id.et_price).apply {
            // Formats the amount with the Indonesian locale and no fractional digits.
            setLocale(Locale("id", "ID"))
            setDecimalDigits(0)
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // Saving is only allowed for a positive price
                    bottomBar?.setButtonEnabled(findViewById<BlankCurrencyEditText>(R.id.et_price)?.rawValue?.toLong() ?: 0 > 0)
                }
            })
        }
        observeOrder()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun observeOrder() {
        // The result is observed with this activity as lifecycle owner, so updates stop once the
        // screen is destroyed.
        viewModel.getOrderDetail(intent.getStringExtra(EXTRA_ORDER_ID), "").observe(this) {
            when (it) {
                is Loading -> findViewById<ConstraintLayout>(R.id.cl_main).let { layout ->
                    if (it.isLoading) layout.showLoading(R.layout.layout_loading_default_list)
                    else layout.showContent()
                }
                is Success -> it.data.let {
                    // Pre-fills the field with the stored price so the user edits the current
                    // value.
                    findViewById<BlankCurrencyEditText>(R.id.et_price)?.setAmount(it.price)
                    findViewById<TextView>(R.id.tv_label)?.text = it.label
                }
                is Failure -> handleError(it.error, {
                    when (it) {
                        is BadRequestError -> {
                            // A bad request while loading closes the screen and shows its message
                            // as a toast; other errors go to handleErrorMessage.
                            finish()
                            Toast.makeText(this, it.errorMessage, Toast.LENGTH_SHORT).show()
                        }
                        else -> handleErrorMessage()
                    }
                })
            }
        }
    }

    private fun savePrice() {
        // Sends the order ID as an Int, the field's raw value, the current time as a Joda DateTime
        // ISO string, and the literal "ppob"; the other arguments are fixed empty strings, zeros
        // and true.
        viewModel.updatePrice(
            intent.getStringExtra(EXTRA_ORDER_ID).toInt(),
            "",
            findViewById<BlankCurrencyEditText>(R.id.et_price).rawValue,
            0.0,
            "",
            0,
            DateTime().toString(),
            "ppob",
            "",
            true
        ).observe(this) {
            when (it) {
                is Loading -> loadingView.setLoading(it.isLoading)
                is Success -> {
                    // Tells a caller that started this screen for a result that the price was
                    // saved.
                    setResult(Activity.RESULT_OK)
                    finish()
                    findViewById<TextView>(R.id.tv_error)?.hide()
                }
                is Failure -> handleError(it.error, {
                    when (it) {
                        is BadRequestError -> {
                            // A rejected save keeps the screen open and shows the server message
                            // in tv_error so the user can change the price and retry.
                            findViewById<TextView>(R.id.tv_error)?.show()
                            findViewById<TextView>(R.id.tv_error)?.text = it.errorMessage
                        }
                        else -> handleErrorMessage()
                    }
                })
            }
        }
    }
}
