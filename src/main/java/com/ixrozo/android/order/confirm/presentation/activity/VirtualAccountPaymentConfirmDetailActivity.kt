/*
 * Opens the order confirmation detail screen for a virtual account payment by plugging a presenter
 * into the shared ConfirmDetailActivity base. The createPresenter override hands the order id to
 * ConfirmDetailPresenterFactory, and newIntent builds the launching Intent with that id stored as
 * an extra.
 */
package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Context
import android.content.Intent
import shared.core.app.order.confirm.presentation.fragment.ConfirmDetailPresenter
import shared.core.app.order.confirm.presentation.fragment.ConfirmDetailPresenterFactory

class VirtualAccountPaymentConfirmDetailActivity : ConfirmDetailActivity() {

    /**
     * The order id goes unchanged to the factory, so the presenter is built the same way as any
     * other factory-created confirm detail presenter.
     */
    override fun createPresenter(orderId: String): ConfirmDetailPresenter {
        return ConfirmDetailPresenterFactory.create(orderId)
    }

    override fun getScreenName(): String {
        return "VirtualAccountPaymentConfirmDetailActivity"
    }

    companion object {

        /**
         * The key newIntent uses to store the order id in the launching Intent.
         */
        private const val EXTRA_ORDER_ID: String = "ORDER_ID"

        fun newIntent(context: Context, orderId: String): Intent {
            return Intent(context, VirtualAccountPaymentConfirmDetailActivity::class.java).apply {
                putExtra(EXTRA_ORDER_ID, orderId)
            }
        }

    }

}
