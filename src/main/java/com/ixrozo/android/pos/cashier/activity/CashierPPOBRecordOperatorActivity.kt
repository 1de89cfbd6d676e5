/*
 * Shows an editable price for one operator plan and hands the chosen price back to the screen that
 * launched it. createIntent packs the name, hint, operator code and plan code as extras. onCreate
 * sets up the toolbar, the submit bar tied to et_price and a watcher that gates submit, then
 * starts observeOperatorPlan. That observer fills the price and description once the plan loads.
 * Submitting returns the launching intent with a "price" extra added.
 */
package com.ixrozo.android.pos.cashier.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoadingLayout
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.arch.extension.showLoadingLayout
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.BadRequestError
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.setAmount
import app.module.feature.widget.BottomActionBar as SubmitButtonHelper
import app.feature.pos.cashier.BluetoothViewModel
import kotlinx.android.synthetic.main.activity_cashier_ppob_record.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class CashierPPOBRecordOperatorActivity: AppCompatActivity() {
    private val viewModel: BluetoothViewModel by viewModel()
    private var submitButtonHelper: SubmitButtonHelper? = null

    private fun observeOperatorPlan() {
        // Both codes are nullable here; they are only guaranteed when the screen is opened through
        // createIntent.
        val operatorCode = intent.getStringExtra("OPERATOR_CODE")
        val planCode = intent.getStringExtra("PLAN_CODE")
        viewModel.getOperatorPlan(operatorCode, planCode).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    
                    // The loading overlay covers cl_main while isLoading is true and is removed on
                    // the next Loading emission that reports false.
                    val layout = cl_main
                    if(it.isLoading)
                        layout.showLoadingLayout(R.layout.layout_loading_default_list)
                    else
                        layout.hideLoadingLayout()
                }
                
                is Resource.Success -> {
                    val operator = it.data
                    // The loaded plan price becomes the starting value; the user may edit it
                    // before submitting.
                    et_price?.let { editText ->
                        editText.setAmount(operator.price)
                    }
                    tv_description?.text = operator.description
                }
                
                is Resource.Failure -> {
                    // A BadRequestError closes the screen and shows the server's message; any
                    // other error keeps the screen open with the generic error message.
                    handleError(it.error, { error ->
                        when (error) {
                            is BadRequestError -> {
                                finish()
                                Toast.makeText(this, error.errorMessage, Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                showErrorMessage()
                            }
                        }
                    })
                }
            }
        })
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashier_ppob_record)
        setupToolbar()
        title = intent.getStringExtra("NAME")
    
        
        val submitButtonLayout = cl_main
        // The submit bar is hosted in the same cl_main layout that the loading overlay uses.
        submitButtonHelper = SubmitButtonHelper(this, submitButtonLayout, 0)
        
        submitButtonHelper?.attachInput(et_price)
        submitButtonHelper?.setButtonText("SIMPAN")
        submitButtonHelper?.setOnSubmitClickListener {
            // The result reuses the launching intent, so the caller gets NAME, HINT and both codes
            // back alongside "price".
            intent.putExtra("price", et_price?.rawValue)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }
        
        et_price.apply {
            hint = intent.getStringExtra("HINT")
            // Amounts are formatted for the id-ID locale with no decimal digits, so only whole
            // amounts can be entered.
            locale = Locale("id", "ID")
            decimalDigits = 0
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // Submit is enabled only for a price of at least one whole unit
                    val price = et_price?.rawValue ?: 0L
                    // A null raw value falls back to 0. For example, 15000 enables submit, while a
                    // cleared field disables it.
                    submitButtonHelper?.setButtonEnabled(price.toLong() > 0L)
                }
            })
        }
        
        // Observation starts after et_price has its locale and digit settings, so the loaded price
        // is formatted with them.
        observeOperatorPlan()
    }
    
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home button behaves like back, which leaves without setting RESULT_OK, so
        // the caller receives no price.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    
    companion object {
        /**
         * These extra keys must match the ones read in onCreate and observeOperatorPlan.
         */
        fun createIntent(context: Context, name: String, hint: String, operatorCode: String, planCode: String) =
            Intent(context, CashierPPOBRecordOperatorActivity::class.java)
                .putExtra("NAME", name)
                .putExtra("HINT", hint)
                .putExtra("OPERATOR_CODE", operatorCode)
                .putExtra("PLAN_CODE", planCode)
    }
}
