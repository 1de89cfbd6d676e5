/*
 * Payment confirmation detail screen that leaves its behaviour to ConfirmDetailActivity and
 * supplies only a screen name and a presenter made by the factory for an order ID.
 */
package com.ixrozo.android.order.confirm.presentation.activity

import android.content.Context
import android.content.Intent
import shared.core.app.order.confirm.presentation.fragment.ConfirmDetailPresenter as PaymentDetailScreen
import shared.core.app.order.confirm.presentation.fragment.ConfirmDetailPresenterFactory as PaymentDetailScreens

class FinpayPaymentConfirmDetailActivity : ConfirmDetailActivity() {

    override fun getScreenName(): String = "FinpayPaymentConfirmDetailActivity"

    override fun createPresenter(orderId: String): PaymentDetailScreen =
        PaymentDetailScreens.create(orderId)

    companion object {
        // Builds an explicit intent for this activity and passes it to putOrderId before returning
        // it.
        fun createIntent(context: Context, orderId: String): Intent {
            val intent = Intent(context, FinpayPaymentConfirmDetailActivity::class.java)
            putOrderId(intent, orderId)
            return intent
        }
    }
}
