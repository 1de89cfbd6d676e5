package com.ixrozo.android.shop.data

/** A payment of the shop's checkout, as the payment history lists it. */
class ShopPayment(
    val id: String = "", val modified: String = "", val totalAmount: Double = 0.0, val paymentAmount: Double = 0.0,
    val vaNumber: String = "", val vaName: String = "", val channelImageUrl: String = "", val status: String = "",
    val paymentMethod: String = ""
)
