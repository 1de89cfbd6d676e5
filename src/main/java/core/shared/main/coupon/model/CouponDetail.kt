package core.shared.main.coupon.model

/**
 * A coupon bundle for sale: its two tabs (title to text), the product, what it is worth
 * ([priceInfo]: label to amount), and its plan.
 */
data class CouponDetail(
    val category: Pair<String, String>,
    val operator: Pair<String, String>,
    val product: Product,
    val description: String,
    val priceInfo: Pair<String, Double>,
    val planCode: String
) {
    data class Product(val imageUrl: String?, val name: String, val price: Double)
}
