package com.ixrozo.android.order.common.widget.paymentvia.model

/** Where a payment goes: the [bank]'s account [number] in the name of [holder], and the ways ([items]) to pay it. */
class PaymentViaData(val bank: String, val number: String, val holder: String, val title: String, val items: List<PaymentViaItem>)

class PaymentViaItem(val name: String, val details: List<String>, val code: String)
