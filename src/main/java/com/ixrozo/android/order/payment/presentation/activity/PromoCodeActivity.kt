/*
 * Shows a promo code entry screen by hosting PromoCodeFragment in the window content. The fragment
 * receives the order id, payment type and payment code read from the launching Intent. The
 * keyboard is forced visible and the window resizes around it.
 */
package com.ixrozo.android.order.payment.presentation.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.base.presentation.BaseActivity
import shared.core.app.order.payment.presentation.promo.PromoCodeFragment

class PromoCodeActivity : BaseActivity() {

    companion object {

        private const val EXTRA_ORDER_ID: String = "ORDER_ID"

        private const val EXTRA_PAYMENT_CODE: String = "PAYMENT_CODE"

        private const val EXTRA_PAYMENT_TYPE: String = "PAYMENT_TYPE"

        private const val TAG_PROMO_CODE: String = "PromoCode"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE shrinks the window above the keyboard instead of letting the keyboard
        // cover content, and STATE_ALWAYS_VISIBLE shows the keyboard whenever the window gains
        // focus.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val supportFragmentManager: FragmentManager = supportFragmentManager
        // The fragment is added only when no tagged instance exists, because after recreation the
        // fragment manager restores the fragment on its own.
        if (supportFragmentManager.findFragmentByTag(TAG_PROMO_CODE) == null) {
            supportFragmentManager.beginTransaction().run {
                // The fragment takes the order id, then the payment type, then the payment code.
                // Each of the three extras must be present, or the !! throws.
                add(
                    android.R.id.content,
                    PromoCodeFragment.newInstance(
                        intent.getStringExtra(EXTRA_ORDER_ID)!!,
                        intent.getStringExtra(EXTRA_PAYMENT_TYPE)!!,
                        intent.getStringExtra(EXTRA_PAYMENT_CODE)!!),
                    TAG_PROMO_CODE)
                commit()
            }
        }
    }

    override fun getScreenName(): String {
        return "PromoCode"
    }

}
