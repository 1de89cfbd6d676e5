/*
 * Turns an order's price into the shared payment summary dialog, with the sell price as the total.
 */
package com.ixrozo.android.payment.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog
import core.app.payment.entity.OrderDetail
import shared.core.app.order.dialog.payment.detail.PaymentDetailDialogs
import shared.core.app.order.summary.payment.model.PaymentSummaryArgs
import shared.core.app.order.summary.payment.model.PaymentSummaryItem

/** An order's price, line by line, with what is to be paid. */
object PaymentDetailDialog {

    /**
     * Each (label, amount) line becomes one item, with an empty string and 1 for its other fields.
     */
    fun newInstance(context: Context, price: OrderDetail.Price): AlertDialog = PaymentDetailDialogs.create(context,
        PaymentSummaryArgs(price.sellPrice(), price.lines().map { (label, amount) -> PaymentSummaryItem(label, "", 1, amount) }))
}
