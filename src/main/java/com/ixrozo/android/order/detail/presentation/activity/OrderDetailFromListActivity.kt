/*
 * Shows the same order detail screen for orders opened from a list, except that leaving with back
 * does not open the home screen.
 */
package com.ixrozo.android.order.detail.presentation.activity

import android.content.Context
import android.content.Intent

class OrderDetailFromListActivity : OrderDetailActivity() {

    companion object {

        fun newIntent(context: Context, orderId: String): Intent {
            return Intent(context, OrderDetailFromListActivity::class.java).apply {
                OrderDetailActivity.putOrderId(this, orderId)
            }
        }

    }

    /**
     * Left empty so that back only does the default back handling.
     */
    override fun navigateToHome() {}

}
