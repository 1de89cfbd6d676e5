package com.ixrozo.android.shop.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/** Says that a virtual account payment cannot be made now: pay anyway ([onPay]) or look at the payments ([onPayments]). */
object ShopPaymentDialog {

    fun create(activity: Activity, onPay: () -> Unit, onPayments: () -> Unit): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.dialog_title_shop_payment_unavailable)
        .setMessage(R.string.label_shop_payment_unavailable)
        .setPositiveButton(R.string.button_shop_pay_anyway) { _, _ -> onPay() }
        .setNegativeButton(R.string.button_shop_see_payments) { _, _ -> onPayments() }
        .create()
}
