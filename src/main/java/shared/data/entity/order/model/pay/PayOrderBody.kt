package shared.data.entity.order.model.pay

/** Pays an order in a chosen way; a balance payment carries the PIN typed on the chooser. */
data class PayOrderBody(
    val paymentType: String,
    val paymentCode: String,
    val promoCode: String? = null,
    val pin: String? = null
)
