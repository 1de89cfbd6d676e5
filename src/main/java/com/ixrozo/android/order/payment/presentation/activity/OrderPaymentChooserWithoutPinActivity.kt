/*
 * Replaces the parent's chooser with OrderPaymentChooserWithPinFragment. It does this by
 * overriding showPaymentChooser, which the inherited onCreate calls. The parent's key is private,
 * so this class declares its own order id key with the same value and reads the Intent that
 * newIntent builds.
 */
package com.ixrozo.android.order.payment.presentation.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import shared.core.app.order.payment.presentation.chooser.OrderPaymentChooserWithPinFragment

class OrderPaymentChooserWithoutPinActivity : OrderPaymentChooserActivity() {

    companion object {

        private const val EXTRA_ORDER_ID: String = "ORDER_ID"

        /**
         * A separate tag from the parent's, so the tag check here only looks for the with-pin
         * fragment.
         */
        private const val TAG_ORDER_PAYMENT_CHOOSER_WITH_PIN: String = "OrderPaymentChooserWithPin"

        fun newIntent(context: Context, orderId: String): Intent {
            return Intent(context, OrderPaymentChooserWithoutPinActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }

    }

    /**
     * This override fully replaces the parent version, so OrderPaymentChooserFragment is never
     * added here. A missing order id extra throws at the !!.
     */
    override fun showPaymentChooser() {
        val supportFragmentManager: FragmentManager = supportFragmentManager
        if (supportFragmentManager.findFragmentByTag(TAG_ORDER_PAYMENT_CHOOSER_WITH_PIN)
            == null) {
            supportFragmentManager.beginTransaction().run {
                add(android.R.id.content, OrderPaymentChooserWithPinFragment.newInstance(
                    intent.getStringExtra(EXTRA_ORDER_ID)!!), TAG_ORDER_PAYMENT_CHOOSER_WITH_PIN)
                commit()
            }
        }
    }

}
