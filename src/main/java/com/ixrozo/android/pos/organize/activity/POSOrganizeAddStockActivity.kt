/*
 * Collects a selling price and a stock quantity for one product and submits them through the view
 * model, closing when the save succeeds. The companion's createIntent packs product, price, unit,
 * stock id, base price, quantity and date into extras, which onCreate reads to prefill the fields,
 * title, expiry date label and price tag. A shared text watcher gates the add button, and
 * submitStock combines extras with field values for addStock. The LiveData it returns feeds
 * ResultObserver, which toggles the loading dialog, finishes on success or shows an error.
 */
package com.ixrozo.android.pos.organize.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import pos.shop.core.stock.BluetoothViewModel
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.setAmount
import app.core.ui.extensions.setClickListener
import com.ixrozo.common.extension.formatCurrency

import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.formatDate
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.BadRequestError

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_pos_organize_add_stock.*

import org.joda.time.DateTime

import org.koin.androidx.viewmodel.ext.android.viewModel

class POSOrganizeAddStockActivity : AppCompatActivity() {

    /**
     * Created lazily, on the first Loading resource that ResultObserver receives.
     */
    private val presenter by lazy {
        LoadingDialog(this)
    }

    private val viewModel: BluetoothViewModel by viewModel()

    companion object {
        // The defaults (zero ids, zero quantity and base price, empty date) mean nothing is
        // prefilled, because onCreate only prefills positive numbers and a non-empty date.
        fun createIntent(context: Context, productId: Int, price: Double,
            unitId: Int = 0,
            stockId: Int = 0,
            quantity: Int = 0,
            priceBase: Double = 0.0,
            date: String = ""
        ): Intent {
            val intent = Intent(context, POSOrganizeAddStockActivity::class.java)
            intent.putExtra("PRODUCT_ID", productId)
            intent.putExtra("PRICE", price)
            intent.putExtra("UNIT_ID", unitId)
            intent.putExtra("STOCK_ID", stockId)
            intent.putExtra("PRICE_BASE", priceBase)
            intent.putExtra("QUANTITY", quantity)
            intent.putExtra("DATE", date)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_organize_add_stock)
        setupToolbar()
        // Format settings are applied before any prefilled base price is set below.
        et_price.setDecimalDigits(0)
        et_price.setLocale(Locale("id", "ID"))
        if (intent.getDoubleExtra("PRICE_BASE", 0.0) > 0) {
            et_price?.let {
                it.setAmount(intent.getDoubleExtra("PRICE_BASE", 0.0))
            }
        }

        // A positive stock id (a record to change) selects the "Ubah Stok" title, any other value
        // selects "Tambah Stok".
        if (intent.getIntExtra("STOCK_ID", 0) > 0) {
            title = "Ubah Stok"
        } else {
            title = "Tambah Stok"
        }

        if (intent.getIntExtra("QUANTITY", 0) > 0) {
            et_stock?.setText(intent.getIntExtra("QUANTITY", 0).toString())
        }

        // The date extra is parsed as a string by Joda DateTime, and an empty one falls back to
        // today's date; only the third element of formatDate's result is shown.
        if (intent.getStringExtra("DATE").isNotEmpty()) {
            tv_stock_expired_date?.text =
                formatDate(
                    DateTime(intent.getStringExtra("DATE")),
                    this
                ).third
        } else {
            tv_stock_expired_date?.text =
                formatDate(
                    DateTime(Calendar.getInstance()),
                    this
                ).third
        }

        tv_price_tag?.text = "Harga Jual : Rp ${intent.getDoubleExtra("PRICE", 0.0).formatCurrency()}"

        // Both fields share one watcher, so editing either rechecks both; for example, price
        // "5000" with an empty stock field leaves the button disabled.
        val simpleTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                btn_add?.isEnabled = et_price?.text.toString().isNotEmpty() && et_stock?.text.toString().isNotEmpty()
            }
        }
        et_price?.addTextChangedListener(simpleTextWatcher)
        et_stock?.addTextChangedListener(simpleTextWatcher)

        btn_add?.let {
            it.setClickListener {
                submitStock()
            }
        }
    }

    /**
     * The toolbar home arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stock id, product id and unit id come from the launch extras, and price and quantity come
     * from the fields. Each tap starts a new addStock LiveData observed under this activity's
     * lifecycle.
     */
    private fun submitStock() {
        viewModel.addStock(
            intent.getIntExtra("STOCK_ID", 0),
            intent.getIntExtra("PRODUCT_ID", 0),
            et_price?.rawValue.toString().toDouble(),
            et_stock?.text.toString().toInt(),
            intent.getIntExtra("UNIT_ID", 0)
        ).observe(this, ResultObserver())
    }

    inner class ResultObserver : Observer<Resource<Unit>> {
        override fun onChanged(resource: Resource<Unit>?) {
            handleResult(resource)
        }

        private fun handleResult(result: Resource<Unit>?) {
            // Null emissions are ignored.
            result ?: return
            when(result) {
                is Resource.Loading -> {
                    presenter.setLoading(result.isLoading)
                }
                is Resource.Success -> {
                    val r = result.data
                    // A successful save closes the screen and returns to the caller.
                    finish()
                }
                is Resource.Failure -> {
                    val throwable = result.error
                    // A BadRequestError shows its own message, and any other throwable shows the
                    // generic error.
                    this@POSOrganizeAddStockActivity.handleError(throwable, {
                        if(throwable is BadRequestError) {
                            this@POSOrganizeAddStockActivity.showError(throwable.errorMessage)
                        } else {
                            this@POSOrganizeAddStockActivity.showError()
                        }
                    })

                }
            }
        }
    }
}
