/*
 * Records a debt amount and an optional note for a debtor passed in as a parcelable extra. On a
 * successful save it opens a success screen and passes that screen's OK result back to its own
 * caller. onCreate sets the title from the TITLE extra and sets up the amount field. The save
 * button stays enabled only while the amount field has text. Activity results are forwarded to
 * dispatchResult, the helper paired with launch in observeSave.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.feature.pos.debt.BluetoothViewModel
import app.pos.core.debt.presentation.model.Debtor as DebtorInfo
import app.shared.common.SimpleTextWatcher
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.ext.defaultMessage
import com.ixrozo.android.arch.ext.handle
import com.ixrozo.android.arch.error.showErrorMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.dispatchResult
import com.ixrozo.android.recharge.util.launch
import com.ixrozo.android.recharge.util.setupToolbar
import kotlinx.android.synthetic.main.activity_pos_debt_record.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class POSDebtRecordActivity : AppCompatActivity() {

    private val viewModel: BluetoothViewModel by viewModel()
    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    private fun observeSave(orderId: Int, note: String, name: String, phone: String, value: Double) {
        // The view model takes phone before name, the reverse of this method's parameter order.
        viewModel.saveDebt(orderId, note, phone, name, value).observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingDialog.setLoading(it.isLoading)
                is Resource.Success -> {
                    val debtResult = it.data

                    // Opens the success screen with the saved order id and the entered amount
                    // under request code 30000. Only an OK result from it marks this screen OK and
                    // closes it; any other result leaves the user here.
                    launch(
                        this,
                        POSDebtSuccessActivity.createIntent(this, debtResult.orderId, value),
                        30000
                    ) {
                        onResult { _, resultCode, _ ->
                            if (resultCode == RESULT_OK) {
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                    }
                }

                is Resource.Failure -> {
                    handle(it.throwable) { err ->
                        showErrorMessage(err.message ?: defaultMessage(this))
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatchResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_record)
        setupToolbar()

        val title = intent.getStringExtra("TITLE")

        setTitle(title)

        // The amount field is formatted for the Indonesian locale with no decimal digits.
        et_amount.setLocale(Locale("id", "ID"))
        et_amount.setDecimalDigits(0)

        val watcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val btnSave = tv_save

                // The save button follows the amount field's text, but only after the first
                // change.
                btnSave?.isEnabled = et_amount?.text.toString().isNotEmpty()
            }
        }

        val result = intent.getParcelableExtra<DebtorInfo>("DEBTOR")

        et_amount.addTextChangedListener(watcher)

        tv_save?.setOnClickListener {
            // If the DEBTOR extra is missing, the save uses id 0 with an empty name and phone.
            val orderId = result?.id ?: 0
            val note = et_note?.text.toString()
            val name = result?.name ?: ""
            val phone = result?.phone ?: ""
            // The raw amount is turned into a string and parsed, so a raw value of 15000 is sent
            // as 15000.0.
            val value = et_amount?.rawValue.toString().toDouble()

            observeSave(orderId, note, name, phone, value)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        if (item?.itemId == android.R.id.home) {
            // The toolbar home arrow acts like the back button.
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
}
