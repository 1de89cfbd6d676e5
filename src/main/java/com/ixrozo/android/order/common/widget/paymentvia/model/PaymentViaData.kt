package com.ixrozo.android.order.common.widget.paymentvia.model

/**
 * Where an order is paid to: the account number or pay code, its holder, and the bank's logo, or
 * the logos of the places that take it.
 */
class PaymentViaData(val accountNo: String, val accountName: String?, val imageUrl: String?, val imageLogos: List<String>)
