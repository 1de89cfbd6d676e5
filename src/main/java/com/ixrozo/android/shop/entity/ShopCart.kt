package com.ixrozo.android.shop.entity

import com.ixrozo.android.shop.model.CartResponse

/** The cart as its screen edits it: each merchant's lines, picked or not, with the totals of the picked ones. */
class ShopCart(
    val cartId: Int, val items: MutableList<ShopCartItem>, val minimumOrder: Double,
    var shippingFee: Double = 0.0, var total: Double = 0.0, var discount: Double = 0.0
) {
    /** What the picked lines that can be bought cost. */
    val totalPrice: Double get() = items.sumOf { item -> item.products.filter { it.counts }.sumOf { it.price * it.quantity } }

    val totalAmount: Double get() = totalPrice

    /** Each merchant's subtotal from its picked lines. */
    fun recalculate() = items.forEach { item -> item.subtotal = item.products.filter { it.counts }.sumOf { it.price * it.quantity } }

    companion object {
        fun of(cart: CartResponse) = ShopCart(cart.cartId, cart.merchants.map { merchant ->
            ShopCartItem(merchant.merchantId, merchant.name, merchant.location, !merchant.isEligible, merchant.products.map {
                ShopCartProduct(
                    it.id, it.productId, cart.cartId, merchant.merchantId, it.name, it.imageUrl, it.price, it.quantity,
                    it.stock, it.note, it.isActive && it.stock > 0, it.isActive, it.isSelected
                )
            }).apply { isChecked = products.any { it.isChecked } }
        }.toMutableList(), cart.minimumOrder)
    }
}

/** One merchant's lines in the cart; a merchant that does not deliver to the address is disabled. */
class ShopCartItem(
    val merchantId: Int, val name: String, val location: String, val isDisabled: Boolean, val products: List<ShopCartProduct>,
    val isSelected: Boolean = false
) {
    var isChecked = false
    var subtotal = 0.0
}

/** A line of the cart ([id]) for the variant [productId]; [isChecked] is its pick on screen. */
class ShopCartProduct(
    val id: Int, val productId: Int, val cartId: Int, val merchantId: Int, val name: String, val imageUrl: String,
    val price: Double, var quantity: Int, val stock: Int, var note: String, val isAvailable: Boolean,
    val isSelectable: Boolean, val isSelected: Boolean
) {
    var isChecked = isSelected

    internal val counts get() = isChecked && isAvailable && isSelectable
}
