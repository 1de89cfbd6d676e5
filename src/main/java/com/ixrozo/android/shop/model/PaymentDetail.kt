/*
 * Builds a payment's confirmation model only through `of`, which copies an OrderDetail's payment
 * field by field into the nested Header, PriceSummary, VirtualAccount and Merchant types and
 * parses its two time strings into Joda DateTime, so isExpired can compare them; the nested types
 * add alias getters over their own fields.
 */
package com.ixrozo.android.shop.model

import org.joda.time.DateTime

/**
 * A payment of the shop's checkout as its confirmation screens show it: by virtual account (its
 * number, validity and ways to pay) or by bank transfer (the account, the unique code and the
 * time left).
 */
class PaymentDetail(
    val header: Header, val priceSummary: PriceSummary, val virtualAccount: VirtualAccount,
    val startTime: String, val endTime: String, val expiredAt: DateTime, val currentTime: DateTime,
    val isCompanyDelivery: Boolean, val merchants: List<Merchant>?
) {
    /**
     * Compares against the server's currentTime, not the device clock; equal times count as
     * expired, e.g. expiredAt 10:00 and currentTime 10:00 gives true.
     */
    val isExpired get() = !expiredAt.isAfter(currentTime)

    val merchantOrders get() = merchants

    /**
     * From `of`, status holds the payment's status label, statusCode its raw status and subtitle
     * the account holder.
     */
    class Header(val id: String, val date: String, val subtitle: String, val status: String, val statusCode: String) {
        val paymentId get() = id
        val createdAt get() = date
    }

    class PriceSummary(
        val subtotal: Double, val deliveryFee: Double, val discount: Pair<String, Double>, val uniqueCode: Double,
        val totalPayment: Double
    ) {
        /**
         * Leaves out discount and unique code: subtotal 50000 plus deliveryFee 10000 gives 60000.
         */
        val totalItem get() = subtotal + deliveryFee
        val coupon: Pair<String, Number> get() = discount
    }

    class VirtualAccount(
        val bankName: String, val accountNumber: String, val accountHolder: String, val title: String, val image: String,
        val adminFee: Double, val instructions: List<Instruction>
    ) {
        val methods get() = instructions
    }

    class Instruction(val title: String, val steps: List<String>) {
        val name get() = title
        val details get() = steps
        val code get() = title
    }

    class Merchant(val name: String, val location: String, val fee: Double, val shipperName: String, val items: List<Item>?) {
        val courierName get() = shipperName
        val isShipper get() = shipperName.isEmpty()
        val isFreeDelivery get() = fee == 0.0
    }

    /**
     * From `of`, eachPrice is the product's unit price and price its line total.
     */
    class Item(val name: String, val eachPrice: Double, val price: Double)

    companion object {
        /**
         * startTime gets createdAt and endTime the raw expiredAt text; a time string Joda cannot
         * parse throws here, so the model is never built.
         */
        fun of(order: OrderDetail): PaymentDetail = with(order.payment) {
            PaymentDetail(
                Header(id, createdAt, accountHolder, statusLabel, status),
                PriceSummary(subtotal, deliveryFee, couponCode to discount, uniqueCode, total),
                VirtualAccount(bankName, accountNumber, accountHolder, title, bankImage, adminFee,
                    instructions.map { Instruction(it.title, it.steps) }),
                createdAt, expiredAt, DateTime(expiredAt), DateTime(currentTime), order.isOwnDelivery,
                merchants.map { merchant ->
                    Merchant(merchant.name, merchant.location, merchant.fee, merchant.shipperName,
                        merchant.items.map { Item(it.name, it.price, it.totalPrice) })
                }
            )
        }
    }
}
