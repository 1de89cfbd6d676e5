package shared.data.entity.order.model.discount

/** A coupon or promo code accepted for an order: the amount it takes off. */
data class DiscountResponse(val couponCode: String, val description: String, val amount: Double)
