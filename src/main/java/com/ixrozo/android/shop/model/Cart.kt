package com.ixrozo.android.shop.model

/** The agent's cart as the server keeps it: products grouped by the merchant who sells them. */
class CartResponse(
    val cartId: Int = 0, val minimumOrder: Double = 0.0, val merchants: List<CartMerchant> = emptyList(),
    val couponCode: String = "", val discount: Double = 0.0, val total: Double = 0.0
) {
    val cart_id get() = cartId

    val items get() = merchants.flatMap { it.products }
}

class CartMerchant(
    val merchantId: Int = 0, val name: String = "", val location: String = "", val imageUrl: String = "",
    val deliveryFee: Double = 0.0, val isEligible: Boolean = true, val products: List<CartProduct> = emptyList()
)

/** A line of the cart; [id] is the line's, [productId] the variant's. */
class CartProduct(
    val id: Int = 0, val productId: Int = 0, val name: String = "", val variant: String = "", val unit: String = "",
    val imageUrl: String = "", val price: Double = 0.0, val quantity: Int = 0, val stock: Int = 0, val note: String = "",
    val isActive: Boolean = true, val isSelected: Boolean = true
)

/** The quantities and picks of the cart's lines, as the screen shows them. */
class CartUpdateRequest(val items: List<CartLineUpdate>)

class CartLineUpdate(val id: Int, val quantity: Int, val isSelected: Boolean)

class CartItemNoteRequest(val note: String)

class CartItemNoteResponse(val id: Int = 0, val note: String = "")

/** The cart's picked lines sent on to shipping. */
class CartConfirmRequest(val itemIds: List<Int>)

/** The payment way picked, with the PIN check's id where the way asks for one. */
class CheckoutRequest(val paymentMethod: String, val optionCode: String = "", val pinVerificationId: String? = null)

/** A delivery address: its receiver, the area picked in the form ([locationCode]) and its lines and landmark, or an agent's by [phone]. */
class LocationRequest2(
    val receiverName: String? = null, val receiverPhone: String? = null, val locationCode: String? = null,
    val phone: String? = null, val fullAddress: String? = null, val note: String? = null
)

class LocationResponse(val id: String = "")
