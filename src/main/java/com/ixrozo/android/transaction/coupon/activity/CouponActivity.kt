/*
 * Hosts CouponListFragment so a promo code can be picked for an order. A caller uses launch, which
 * puts the order ID, payment type and payment code into the intent and registers a result callback
 * under request code 23920. onCreate passes those extras on to the fragment. When a RESULT_OK
 * result carrying PROMO_CODE comes back, the callback hands the DISCOUNT value and the code to
 * onPromoCodeSuccess.
 */
package com.ixrozo.android.transaction.coupon.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import com.app.features.coupon.CouponViewModel
import com.app.features.coupon.presentation.list.CouponListFragment
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class CouponActivity : AppCompatActivity() {

    companion object CouponIntentFactory {
        fun launch(activity:Activity, orderId: String, paymentType: String, paymentCode: String, onPromoCodeSuccess:(amount:Double, promoCode: String) -> Unit) {
            val intent = Intent(activity, CouponActivity::class.java)
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("PAYMENT_TYPE", paymentType)
            intent.putExtra("PAYMENT_CODE", paymentCode)
            // The request code given here must match the one checked inside onResult, because
            // results with any other code are ignored.
            launchForResult(activity, intent, 23920){
                // Hands the applied discount and promo code back to the caller
                onResult { requestCode, resultCode, data ->
                    if (requestCode == 23920 && resultCode == Activity.RESULT_OK && data != null) {
                        // A missing DISCOUNT reads as 0.0, but a missing PROMO_CODE skips the
                        // callback entirely.
                        val discount = data.getDoubleExtra("DISCOUNT", 0.0)
                        val promoCode = data.getStringExtra("PROMO_CODE")
                        promoCode?.let { onPromoCodeSuccess(discount, it) }
                    }
                }
            }
        }
    }

    private val viewModel: CouponViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        val fragmentManager = supportFragmentManager
        // The tag check stops a recreated activity, whose fragment manager restores the list, from
        // adding a second list on top of it.
        if (fragmentManager.findFragmentByTag("CouponListFragment") == null) {
            fragmentManager.commit {
                add(android.R.id.content, CouponListFragment.newInstance(
                    intent.getStringExtra("ORDER_ID"),
                    intent.getStringExtra("PAYMENT_TYPE"),
                    intent.getStringExtra("PAYMENT_CODE")
                ), "CouponListFragment")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
