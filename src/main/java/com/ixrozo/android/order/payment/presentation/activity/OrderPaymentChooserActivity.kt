/*
 * Hosts a payment method chooser fragment for one order directly in the window content, with no
 * layout of its own. onCreate calls the open showPaymentChooser hook, which by default adds
 * OrderPaymentChooserFragment with the order id from the Intent; subclasses replace the hook to
 * host a different fragment. Results from activities this screen starts are passed on to
 * ActivityLauncher, and the toolbar Up button behaves like back.
 */
package com.ixrozo.android.order.payment.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.recharge.util.ActivityLauncher
import shared.core.app.order.payment.presentation.chooser.OrderPaymentChooserFragment

open class OrderPaymentChooserActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_ORDER_ID: String = "ORDER_ID"

        private const val TAG_ORDER_PAYMENT_CHOOSER: String = "OrderPaymentChooser"

        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(context, OrderPaymentChooserActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }

    }

    /**
     * The fragment goes into android.R.id.content because this activity sets no content view. The
     * tag check keeps recreation from adding a second chooser, and the !! throws if the Intent
     * lacks the order id.
     */
    protected open fun showPaymentChooser() {
        val supportFragmentManager: FragmentManager = supportFragmentManager
        if (supportFragmentManager.findFragmentByTag(TAG_ORDER_PAYMENT_CHOOSER) == null) {
            supportFragmentManager.beginTransaction().run {
                add(android.R.id.content, OrderPaymentChooserFragment.newInstance(
                    intent.getStringExtra(EXTRA_ORDER_ID)!!), TAG_ORDER_PAYMENT_CHOOSER)
                commit()
            }
        }
    }

    /**
     * Every result is forwarded to ActivityLauncher after the default handling, so results can
     * reach whatever ActivityLauncher routes them to.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPaymentChooser()
    }

    /**
     * The item is nullable, so the safe call sends a null item to the super implementation instead
     * of treating it as Up.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
