/*
 * Payment success screen for an e-money chip recharge, built on PaymentSuccessActivity. Its
 * back-button action becomes "update card balance", which opens the balance update flow through
 * RechargeViewModel using the product type and code that createIntent placed in the extras.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.R
import com.ixrozo.android.order.success.PaymentSuccessActivity
import org.koin.android.ext.android.inject

class RechargeEmoneyChipSuccessPayActivity: PaymentSuccessActivity() {

    companion object {
        fun createIntent(context: Context, productType: String, operatorCode: String) : Intent =
            Intent(context, RechargeEmoneyChipSuccessPayActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("PRODUCT_CODE", operatorCode)
            }
    }

    private val paymentService by inject<RechargeViewModel>()

    override fun initPresenter() {}

    override fun getBackButtonAction(): Pair<String, () -> Unit> {
        val label = getString(R.string.label_update_balance_card)
        return label to {
            val productType = intent.getStringExtra("PRODUCT_TYPE")
            val productCode = intent.getStringExtra("PRODUCT_CODE")
            startActivity(paymentService.toBalanceUpdate(this, productType, productCode, 2))
            // Finishing after starting the update screen removes this success screen from the back
            // stack.
            finish()
        }
    }
}
