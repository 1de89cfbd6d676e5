package com.ixrozo.android.shop.model

/** An order of the shop: one merchant's part of a checkout, from the warehouse to the receiver. */
class OrderDetail(
    val id: Int = 0, val status: String = "", val statusLabel: String = "", val createdAt: String = "",
    val warehouseName: String = "", val warehouseAddress: String = "", val receiverName: String = "",
    val receiverPhone: String = "", val products: List<OrderProduct> = emptyList(), val totalPrice: Double = 0.0,
    val deliveryFee: Double = 0.0, val shipping: Shipping = Shipping(), val isOwnDelivery: Boolean = false,
    val discountLabel: String = "", val discountAmount: Double = 0.0, val subtotal: Double = 0.0,
    val grandTotal: Double = 0.0, val paymentMethod: String = "", val paymentType: String = "",
    val paymentId: String = "", val isRefunded: Boolean = false, val contact: Contact = Contact(),
    val payment: Payment = Payment()
) {
    val totalPaymentText: Double get() = grandTotal

    class OrderProduct(
        val name: String = "", val imageUrl: String = "", val quantity: Int = 0, val unit: String = "",
        val price: Double = 0.0, val totalPrice: Double = 0.0, val note: String = ""
    )

    class Shipping(val shipperName: String = "", val trackingNumber: String? = null, val courierService: String? = null)

    class Contact(val type: String = "", val name: String = "", val phone: String = "")

    /** The payment of the checkout that made this order, with every order ([merchants]) it pays. */
    class Payment(
        val id: String = "", val createdAt: String = "", val status: String = "", val statusLabel: String = "",
        val method: String = "", val title: String = "", val bankName: String = "", val bankImage: String = "",
        val accountNumber: String = "", val accountHolder: String = "", val expiredAt: String = "", val currentTime: String = "",
        val subtotal: Double = 0.0, val deliveryFee: Double = 0.0, val couponCode: String = "", val discount: Double = 0.0,
        val uniqueCode: Double = 0.0, val adminFee: Double = 0.0, val total: Double = 0.0,
        val instructions: List<TrackingStep> = emptyList(), val merchants: List<PaidOrder> = emptyList()
    )

    class TrackingStep(val title: String = "", val steps: List<String> = emptyList())

    class PaidOrder(val name: String = "", val location: String = "", val fee: Double = 0.0, val shipperName: String = "",
                    val items: List<OrderProduct> = emptyList())
}

class OrderList(val items: List<OrderDetail> = emptyList())

/** Where a shipment has been, newest last as the courier reports it. */
class DeliveryTracking(val shipperName: String = "", val histories: List<TrackingHistory> = emptyList())

class TrackingHistory(val title: String = "", val date: String = "")

/** The ways to pay the shop's checkout, and whether the agent has a PIN to pay with. */
class PaymentMethodList(val items: List<app.core.main.widget.order.base.data.PaymentMethodItem> = emptyList(), val hasPin: Boolean = false)
