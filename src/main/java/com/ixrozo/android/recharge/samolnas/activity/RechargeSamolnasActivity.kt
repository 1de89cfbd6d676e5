/*
 * Lets the user enter a recharge number for a product type, loads that product and submits an
 * order for it. `newIntent` stores the `productType` and `rechargeNo` extras. `onCreate` builds
 * the continue button and the number field, prefilled from `rechargeNo`. `onStart` loads the
 * product for `productType`, and `ProductObserver` handles the result. When the product loads, the
 * continue listener is installed, and it calls `submitOrder` with the product's plan code and
 * amount. `submitOrder` opens the order detail on success, or shows errors on the number field.
 */
package com.ixrozo.android.recharge.samolnas.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideErrorLayout
import com.ixrozo.android.arch.extension.hideLoadingLayout
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showErrorLayout
import com.ixrozo.android.arch.extension.showLoadingLayout
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.RechargeOrderViewModel
import app.core.data.recharge.entity.remote.RechargeProductItem as RechargeProduct
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.GlobalMessageError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.atom.input.CardOrderFormInput
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.ui.ext.KeyboardUtils
import shared.core.ui.form.FormContinueButton
import lib.core.base.navigation.RechargeViewModel
import shared.core.ui.widget.text.watcher.FormTextWatcher

class RechargeSamolnasActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; every use goes through `?.`, so calls made before then do nothing.
     */
    private var continueButton: FormContinueButton? = null

    private val rechargeViewModel: RechargeViewModel by inject()

    private val viewModel: RechargeOrderViewModel by viewModel()

    /**
     * Lazy, so the dialog is only built when the first order Loading state arrives.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }
    companion object {

        /**
         * These extra keys must match the `getStringExtra` reads in onCreate,
         * onOptionsItemSelected, onStart and the retry action. `rechargeNo` may be null, which
         * leaves the field empty.
         */
        fun newIntent(context: Context, productType: String, rechargeNo: String?): Intent {
            return Intent(context, RechargeSamolnasActivity::class.java).apply {
                putExtra("productType", productType)
                putExtra("rechargeNo", rechargeNo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_samolnas)
        setupToolbar()


        // The button is attached to `parent_layout`, the same frame that later shows the loading
        // and error layouts.
        findViewById<FrameLayout>(R.id.parent_layout).let {
            continueButton = FormContinueButton(
                activity = this,
                viewGroup = it
            )
        }
        continueButton?.apply {
            // Lets the keyboard action on the recharge number field trigger continue.
            setContinueOnReadyKeyboard(findViewById<CardOrderFormInput>(R.id.input_recharge_no).formEditText)
            setContinueLabel(getString(R.string.button_continue))
        }

        findViewById<CardOrderFormInput>(R.id.input_recharge_no).formEditText.apply {
            KeyboardUtils.setAutoShow(this, false)

            // The done condition is non-blank text, so "   " counts as not done. The result is
            // passed to `setContinue`.
            addTextChangedListener(FormTextWatcher(
                isDoneCondition@{ this@RechargeSamolnasActivity.findViewById<CardOrderFormInput>(R.id.input_recharge_no).formEditText.text.toString().isNotBlank() },
                applyContinue@{ continueButton?.setContinue(it) }
            ))

            // Caps the field at 16 characters. Filters also apply to `setText`, so a 20-character
            // prefilled number is cut to its first 16.
            filters = arrayOf(
                InputFilter.LengthFilter(16)
            )

            imeOptions = EditorInfo.IME_ACTION_NEXT


            // Set after the watcher and filter are installed, so the prefilled value passes
            // through both.
            setText(intent?.getStringExtra("rechargeNo"))
        }


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_pricelist -> {
                // Passes the `productType` extra unchanged, even if it is null.
                startActivity(rechargeViewModel.priceListIntent(this, intent.getStringExtra("productType")))
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the two handled items reach here; any other item returns the superclass result
        // above.
        return true
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the product is fetched again when the user returns to this
        // screen. Nothing loads if the `productType` extra is missing.
        intent?.getStringExtra("productType")?.run { loadProduct(this) }
    }

    /**
     * `rechargeNo` is the field text at click time. `planCode` and `amount` come from the loaded
     * product.
     */
    private fun submitOrder(productType: String, rechargeNo: String, planCode: String, amount: String) {
        viewModel.createOrder(
            productType = productType,
            accountNumber = rechargeNo,
            planCode = planCode,
            amount = amount
        ).observe(this, Observer {
            // The Loading value shows or hides the dialog.
            when (it) {
                is Resource.Loading -> loadingDialog.setLoading(it.value)
                is Resource.Success -> {
                    // The account number is re-read from the field when the order succeeds, not
                    // taken from the value that was submitted.
                    startActivity(rechargeViewModel.orderDetailIntent(
                        this,
                        it.value,
                        findViewById<CardOrderFormInput>(R.id.input_recharge_no).formEditText.text.toString()
                    ))
                }
                is Resource.Failure -> {
                    handleError(
                        it.value,
                        errorAction = { ex ->

                            when(ex) {
                                is ValidationError -> {

                                    // Errors on `rechargeNo` or `planCode` are shown on the number
                                    // field. Any other field name shows `ex.errorMessage`, once
                                    // per such field.
                                    ex.fields.forEach { field ->
                                        when (field.name) {
                                            "rechargeNo",
                                            "planCode" -> {
                                                findViewById<CardOrderFormInput>(R.id.input_recharge_no).setError(field.message)
                                            }
                                            else -> {
                                                showError(ex.errorMessage)
                                            }
                                        }
                                    }
                                }

                                is NotFoundError -> {
                                    // A null message leaves the field unchanged.
                                    ex.message?.let {
                                        findViewById<CardOrderFormInput>(R.id.input_recharge_no).setError(it)
                                    }
                                }

                                is GlobalMessageError -> {
                                    ex.message?.let {
                                        findViewById<CardOrderFormInput>(R.id.input_recharge_no).setError(it)
                                    }
                                }
                                else -> {
                                    // Error types not listed above fall back to the generic
                                    // `showError()`.
                                    showError()
                                }
                            }

                        }
                    )
                }
            }
        })
    }

    private fun loadProduct(productType: String) {
        viewModel.fetchProduct(productType).observe(this, ProductObserver(productType))
    }

    /**
     * Inner, so it can reach the views, `continueButton` and `submitOrder` of the activity. It
     * keeps the product type it was created with.
     */
    private inner class ProductObserver(val productType: String) : Observer<Resource<RechargeProduct>> {
        override fun onChanged(it: Resource<RechargeProduct>) {
            when (it) {
                is Resource.Loading -> findViewById<FrameLayout>(R.id.parent_layout).let { fl ->
                    if (it.value) {
                        // The loading layout covers `parent_layout` while the product is fetched.
                        fl.showLoadingLayout(R.layout.layout_loading_default_detail)
                    } else {
                        fl.hideLoadingLayout()
                    }
                }
                is Resource.Success -> {
                    val product = it.value
                    // No continue listener is set by this class until a product loads. The
                    // listener captures this product, but the recharge number is read from the
                    // field on each click.
                    continueButton?.setContinueListener {
                        submitOrder(
                            productType = productType,
                            rechargeNo = findViewById<CardOrderFormInput>(R.id.input_recharge_no).formEditText.text.toString(),
                            planCode = product.planCode,
                            amount = product.amount
                        )
                    }
                }
                is Resource.Failure -> {
                    // The error itself is not shown; the layout offers a retry instead
                    findViewById<FrameLayout>(R.id.parent_layout)?.showErrorLayout {
                        // Retry hides the error layout, then fetches again with the `productType`
                        // extra from the intent rather than this observer's field.
                        retry {
                            findViewById<FrameLayout>(R.id.parent_layout).hideErrorLayout()
                            intent?.getStringExtra("productType")?.run {
                                loadProduct(this)
                            }
                        }
                    }
                }
            }
        }
    }
}
