/*
 * Confirms a stock conversion for one item. The caller passes a ConvertBundle under the key
 * "BUNDLE", and onCreate fills in the item's name, stock, unit and price and wires up the quantity
 * field and the convert button. Each edit to the quantity field enables the button only when the
 * field is non-empty. A click stores the entered quantity in the bundle and passes it to the view
 * model's convert call. The resulting stream shows the loading dialog, closes with RESULT_OK on
 * success, or reports the error.
 */
package com.ixrozo.android.pos.organize.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.common.error.http.BadRequestError
import pos.shop.core.stock.BluetoothViewModel
import base.common.app.pos.convert.model.ConvertBundle
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.CurrencyFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSConvertConfirmActivity: AppCompatActivity() {

    companion object {
        fun createIntent(context: Context, bundle: ConvertBundle): Intent {
            return Intent(context, POSConvertConfirmActivity::class.java)
                    .putExtra("BUNDLE", bundle)
        }
    }

    /**
     * The Lazy is kept in its own field and delegated to, so the dialog is built with this
     * activity on the first loading state rather than during construction.
     */
    private val presenterLazy = lazy { LoadingDialog(this) }
    private val presenter by presenterLazy

    /**
     * Koin resolves the BluetoothViewModel and scopes it to this activity.
     */
    private val viewModel: BluetoothViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_convert_confirm)
        ToolbarHelper.setupToolbar(this)

        // When no bundle was passed, this whole block is skipped, including the quantity watcher.
        intent.getParcelableExtra<ConvertBundle>("BUNDLE")?.apply {

            findViewById<TextView>(R.id.tvItemName)?.apply {
                text = name
            }

            findViewById<TextView>(R.id.tvStock)?.apply {
                text = ": $stock $unitName"
            }

            findViewById<TextView>(R.id.tvPrice)?.apply {
                text = ": Rp ${CurrencyFormatter.format(price)}/$unitName"
            }

            findViewById<EditText>(R.id.etQuantity)?.apply {
                addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        // Both lookups are qualified with the activity so that findViewById does
                        // not resolve on the enclosing EditText receiver.
                        this@POSConvertConfirmActivity.findViewById<TextView>(R.id.btnConvert)?.apply {
                            isEnabled = this@POSConvertConfirmActivity.findViewById<EditText>(R.id.etQuantity)
                                    ?.text.toString().length > 0
                        }
                    }
                })
            }
        }

        findViewById<TextView>(R.id.btnConvert)?.apply {
            setOnClickListener {
                submitConvert()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun submitConvert() {
        val bundle = intent.getParcelableExtra<ConvertBundle>("BUNDLE")
        // The bundle is read again from the intent. The button is enabled only once the field is
        // non-empty, so the text is normally non-empty here.
        bundle.quantity = findViewById<EditText>(R.id.etQuantity)?.text.toString().toInt()
        viewModel.convert(bundle)
                .observe(this, Observer {
                    // Emissions are delivered while the activity is at least started, and each
                    // click adds another observer.
                    when (it) {
                        is Resource.Loading -> presenter.setLoading(it.isLoading)
                        is Resource.Success -> {
                            // RESULT_OK tells the caller that the conversion succeeded before this
                            // screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        is Resource.Failure -> ErrorHandler.handle(this, it.error, {
                            // When the callback's value is a BadRequestError, its own message is
                            // shown as a short toast; any other error gets the default error
                            // display.
                            if (it is BadRequestError)
                                Toast.makeText(this, it.errorMessage, Toast.LENGTH_SHORT).show()
                            else
                                ErrorHandler.showDefaultError(this)
                        })
                    }
                })
    }
}
