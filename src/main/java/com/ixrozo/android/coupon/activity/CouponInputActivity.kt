/*
 * Collects a coupon code from the user and submits it with the order id, payment type and payment
 * code that the launching intent carries. The use button is enabled only while the input is
 * non-empty. Tapping it sends all four values to the view model's applyCoupon and observes the
 * result. Loading toggles a dialog, success returns the discount and promo code to the caller with
 * RESULT_OK and closes the screen, and failure marks the input or shows a generic error.
 */
package com.ixrozo.android.coupon.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showDefaultError
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.common.error.http.InvalidCouponError
import com.ixrozo.design.atom.input.BigInputCustomView
import com.app.features.coupon.CouponViewModel
import core.app.main.widget.input.watcher.TextChangeWatcher
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CouponInputActivity : AppCompatActivity() {

    /**
     * LazyThreadSafetyMode.NONE skips locking; the view model is first read inside submitCoupon,
     * which runs from a click listener on the main thread.
     */
    private val couponViewModel: CouponViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<CouponViewModel>()
    }

    /**
     * Built on first access, which happens at the first Loading state, so a screen that never
     * submits never creates a dialog.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object {
        private const val KEY_ORDER_ID = "ORDER_ID"
        private const val KEY_PAYMENT_TYPE = "PAYMENT_TYPE"
        private const val KEY_PAYMENT_CODE = "PAYMENT_CODE"

        /**
         * Callers should build the intent here so that all three extras exist; if any one is
         * missing, the use button's click does nothing.
         */
        fun newIntent(context: Context, orderId: String, paymentType: String, paymentCode: String): Intent {
            return Intent(context, CouponInputActivity::class.java).apply {
                putExtra(KEY_ORDER_ID, orderId)
                putExtra(KEY_PAYMENT_TYPE, paymentType)
                putExtra(KEY_PAYMENT_CODE, paymentCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon_input)

        findViewById<View>(R.id.component_navigator)
            .findViewById<View>(R.id.iv_back).setOnClickListener {
                onBackPressed()
            }

        findViewById<View>(R.id.component_navigator)
            .findViewById<TextView>(R.id.tv_navigator_title).text = getString(R.string.label_title_coupon_code)

        // The watcher checks whether the text is non-empty and passes the outcome to the button,
        // so typing "A" enables btn_use and clearing the field disables it again.
        findViewById<BigInputCustomView>(R.id.input_coupon)?.apply {
            addTextWatcher(TextChangeWatcher(
                { text.length > 0 },
                { success ->
                    this@CouponInputActivity.findViewById<IxrozoButton>(R.id.btn_use).isEnabled = success
                }
            ))
        }

        findViewById<IxrozoButton>(R.id.btn_use)?.setOnClickListener {
            // Each missing extra ends the listener early, so no request is sent without a full set
            // of order and payment values.
            val orderId = intent?.getStringExtra(KEY_ORDER_ID) ?: return@setOnClickListener
            val paymentType = intent?.getStringExtra(KEY_PAYMENT_TYPE) ?: return@setOnClickListener
            val paymentCode = intent?.getStringExtra(KEY_PAYMENT_CODE) ?: return@setOnClickListener

            val code = findViewById<BigInputCustomView>(R.id.input_coupon).text

            submitCoupon(code, orderId, paymentType, paymentCode)
        }
    }

    private fun submitCoupon(code: String, orderId: String, paymentType: String, paymentCode: String) {
        // The observer is bound to this activity's lifecycle, so it stops receiving states once
        // the activity is destroyed.
        couponViewModel.applyCoupon(code, orderId, paymentType, paymentCode).observe(this, Observer {
            when (it) {
                is Resource.Loading -> loadingDialog.setLoading(it.isLoading)
                is Resource.Success -> {
                    // Destructuring uses component order, so discount must be the first component
                    // of the data and the promo code the second.
                    val (discount, promoCode) = it.data
                    Intent().apply {
                        // These literal keys are the only way the result reaches the caller;
                        // renaming them changes what the receiving screen finds.
                        putExtra("DISCOUNT", discount)
                        putExtra("PROMO_CODE", promoCode)
                    }.also {
                        setResult(Activity.RESULT_OK, it)
                    }
                    // setResult must come before finish so the intent is delivered with the
                    // result.
                    finish()
                }
                is Resource.Failure -> {
                    // InvalidCouponError shows its message inline on the coupon field, and every
                    // other error falls back to the generic error display.
                    handleError(it.error, { error ->
                        when (error) {
                            is InvalidCouponError -> findViewById<BigInputCustomView>(R.id.input_coupon)
                                .setError(error.errorMessage)
                            else -> showDefaultError()
                        }
                    })
                }
            }
        })
    }
}
