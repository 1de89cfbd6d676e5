package com.ixrozo.android.shop.model

/** The cart as the shipping confirmation shows it: what each seller sends, with its delivery fee. */
class ShopCart(var sellers: List<Seller>, var total: Double = 0.0) {

    class Seller(
        val sellerCode: String, val shopName: String, val sellerLocation: String, val imageUrl: String,
        val deliveryFee: Double, val isEligible: Boolean, var products: List<Product>, var subtotal: Double = 0.0
    )

    /** A line; [isSelectable] when it is picked for this checkout. */
    class Product(
        val name: String, val variant: String, val imageUrl: String, val price: Double, val quantity: Int,
        val isActive: Boolean, val inStock: Boolean, val isSelectable: Boolean
    )

    companion object {
        fun of(cart: CartResponse) = ShopCart(cart.merchants.map { merchant ->
            Seller(merchant.merchantId.toString(), merchant.name, merchant.location, merchant.imageUrl, merchant.deliveryFee,
                merchant.isEligible, merchant.products.map {
                    Product(it.name, it.variant, it.imageUrl, it.price, it.quantity, it.isActive, it.stock >= it.quantity, it.isSelected)
                })
        })
    }
}

/** What the payment chooser shows: the ways to pay, the cart's total and the coupon taken off it. */
class ShopPaymentData(
    val methods: List<app.core.main.widget.order.base.data.PaymentMethodItem>, val couponCode: String,
    val cartTotal: Double, val discount: Double, val totalPayment: Double, val hasPin: Boolean
) {
    companion object {
        fun of(methods: PaymentMethodList, cart: CartResponse) =
            ShopPaymentData(methods.items, cart.couponCode, cart.total, cart.discount, cart.total - cart.discount, methods.hasPin)

        fun toPaymentMethods(data: ShopPaymentData) = data.methods
    }
}

/** A checkout made: the payment [id] and the way it is paid. */
class ShopCheckout(val id: String, val paymentMethod: String) {
    companion object {
        fun of(order: OrderDetail) = ShopCheckout(order.paymentId, order.paymentType)
    }
}
