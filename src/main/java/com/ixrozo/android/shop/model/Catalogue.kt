package com.ixrozo.android.shop.model

/** A group of the shop's products; its id picks the products listed under it. */
class Category(val id: String = "", val name: String = "")

class CategoryList(val items: List<Category> = emptyList())

/** A product (one variant) as a card in a list. */
class ProductItem(
    val id: Int = 0, val name: String = "", val price: Double = 0.0, val unit: String = "",
    val imageUrl: String = "", val stock: Int = 0
)

class ProductList(val items: List<ProductItem> = emptyList())

/** One variant of a product, with what its detail screen shows. */
class ProductDetail(
    val id: Int = 0, val name: String = "", val price: Double = 0.0, val unit: String = "",
    val merchantName: String = "", val description: String = "", val images: List<String> = emptyList(),
    val variantName: String = "", val variantValue: String = "", val stock: Int = 0, val shareUrl: String = ""
) {
    fun title() = name
    fun images() = images
    fun price() = price
    fun subtitle() = "per $unit · $merchantName"
    fun imageUrl() = images.firstOrNull().orEmpty()
    fun description() = description
    fun isVariantEmpty() = variantName.isEmpty()
    fun variantName() = variantName
    fun variantValue() = variantValue
    fun isAvailable() = stock > 0
    fun shareUrl() = shareUrl
}

/** A variant put in the cart, [quantity] more of it. */
class CartItemRequest(val variantId: Int, val quantity: Int, val note: String? = null)

/** How many items the cart holds. */
class CartStatus(val totalItem: Int = 0) {
    val total get() = totalItem

    fun total() = totalItem
}
