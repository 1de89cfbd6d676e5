package shared.data.entity.order.model

/**
 * An order as the server answers it: what was bought, its lines and amounts, its state, and, once
 * a way to pay was chosen, that payment. Dates are ISO-8601; currentDate is the server's clock.
 */
data class OrderResponse(
    val id: String,
    val status: String,
    val createdAt: String,
    val expiredAt: String? = null,
    val currentDate: String? = null,
    val productName: String = "",
    val productType: String = "",
    val customerNumber: String? = null,
    val items: List<OrderLine> = emptyList(),
    val amount: Double = 0.0,
    val fee: Double = 0.0,
    val discount: Double = 0.0,
    val uniqueCode: Double = 0.0,
    val total: Double = 0.0,
    val promoCode: String? = null,
    val payment: OrderPayment? = null,
    val randomDiscount: RandomDiscount? = null,
    val operatorCode: String? = null
)

/** A share of a balance payment given back to the balance, drawn when the order was paid, and why. */
data class RandomDiscount(val amount: Double, val percentage: Double, val note: String)

/** One line of an order: a label and its value as shown. */
data class OrderLine(val name: String, val value: String)

/**
 * The chosen way to pay: for a transfer or a code, the account or code to pay to, and the steps.
 */
data class OrderPayment(
    val type: String,
    val code: String,
    val name: String,
    val accountNumber: String? = null,
    val accountName: String? = null,
    val imageUrl: String? = null,
    val instructions: List<String> = emptyList(),
    val agent: AgentPoint? = null,
    val createdAt: String? = null
)

/** The agent's shop where an order paid at an agent point is paid in cash. */
data class AgentPoint(
    val id: String, val name: String, val phone: String?, val address: String?, val district: String?, val city: String?,
    val province: String?, val postalCode: String?, val latitude: Double?, val type: String?, val description: String?, val mapUrl: String?
)
