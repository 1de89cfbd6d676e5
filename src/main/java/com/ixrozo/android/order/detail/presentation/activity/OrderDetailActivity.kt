/*
 * Shows one order's details by hosting OrderDetailFragment. The fragment is given the order id
 * read from the launching Intent. Callers build that Intent with newIntent, or with putOrderId for
 * a subclass Intent, so that the same extra key is used. Pressing back first runs the normal back
 * handling and then calls navigateToHome, which subclasses can override.
 */
package com.ixrozo.android.order.detail.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.home.activity.HomeActivity
import core.common.base.navigation.ViewModelFactory
import shared.core.app.order.detail.presentation.fragment.OrderDetailFragment

open class OrderDetailActivity : BaseActivity2() {

    companion object {

        /**
         * The extra key shared by newIntent and putOrderId, and read again in onCreate.
         */
        private const val EXTRA_ORDER_ID: String = "ORDER_ID"

        private const val TAG_ORDER_DETAIL: String = "OrderDetail"

        fun newIntent(context: Context, orderId: String): Intent {
            return Intent(context, OrderDetailActivity::class.java).apply {
                putOrderId(this, orderId)
            }
        }

        /**
         * This is public so that subclasses such as OrderDetailFromListActivity can target their
         * own class and still store the id under the key onCreate reads.
         */
        fun putOrderId(intent: Intent, orderId: String) {
            intent.putExtra(EXTRA_ORDER_ID, orderId)
        }

    }

    /**
     * The super call runs first, so navigateToHome runs after the normal back handling has already
     * been requested.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        navigateToHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        val supportFragmentManager: FragmentManager = supportFragmentManager
        // After recreation, such as a rotation, the fragment manager restores the tagged fragment
        // itself, so this check stops a second copy from being stacked on top.
        if (supportFragmentManager.findFragmentByTag(TAG_ORDER_DETAIL) == null) {
            supportFragmentManager.beginTransaction().run {
                // The !! throws if the Intent has no order id, so every launch must go through
                // newIntent or putOrderId.
                add(
                    R.id.parent_layout,
                    OrderDetailFragment.newInstance(intent.getStringExtra(EXTRA_ORDER_ID)!!),
                    TAG_ORDER_DETAIL
                )
                commit()
            }
        }
    }

    /**
     * This builds the HomeActivity Intent through ViewModelFactory and starts it; subclasses
     * override it to change what follows a back press.
     */
    protected open fun navigateToHome() {
        startActivity(
            ViewModelFactory(application).target(HomeActivity::class.java)
                .createIntent(this))
    }

    override fun getScreenName(): String {
        return "OrderDetailActivity"
    }

}
