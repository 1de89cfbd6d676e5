package com.ixrozo.android.order.common.widget.paymentvia.model

/**
 * Where an order is paid to: the account number or pay code, its holder, and the bank's logo, or
 * the logos of the places that take it; for a virtual account, also its [bank] and [title].
 */
class PaymentViaData(
    val accountNo: String, val accountName: String?, val imageUrl: String?, val imageLogos: List<String>,
    val bank: String = "", val title: String = ""
) {
    /** The [bank]'s account [number] in the name of [holder]; the ways ([items]) to pay it go to the instruction screen. */
    constructor(bank: String, number: String, holder: String, title: String, items: List<PaymentViaItem>) : this(number, holder, null, emptyList(), bank, title)

    val holder: String get() = accountName.orEmpty()
}

class PaymentViaItem(val name: String, val details: List<String>, val code: String)
