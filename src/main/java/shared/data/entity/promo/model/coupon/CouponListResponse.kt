package shared.data.entity.promo.model.coupon

/** The coupons the agent holds (for an order: those that fit it). */
data class CouponListResponse(val items: List<Coupon>)

data class Coupon(
    val code: String, val title: String, val amount: Double, val validUntil: String? = null,
    val description: String = "", val terms: String = "", val imageUrl: String? = null, val quantity: Int = 0
)
