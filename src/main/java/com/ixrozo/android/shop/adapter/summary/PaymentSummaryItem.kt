package com.ixrozo.android.shop.adapter.summary

import com.ixrozo.android.base.presentation.item.MetaItem

/** What an order's products come to: their [totalPrice], the delivery and the discount (each a label and an amount), and the total. */
class PaymentSummaryItem(
    val totalPrice: Double, val deliveryFee: Pair<String, Double>, val discount: Pair<String, Double>, val subtotal: Double,
    val grandTotal: Double
) : MetaItem
