package shared.app.order.data.model

/**
 * A page of the agent's orders, as GET v2/orders answers.
 */
data class OrderList(val items: List<Order> = emptyList(), val page: Int = 0) {

    data class Order(
        val id: String = "",
        val status: String = "",
        val createdAt: String = "",
        val productName: String = "",
        val productType: String = "",
        val customerNumber: String? = null,
        val total: Double = 0.0,
        val payment: Payment? = null
    )

    data class Payment(val code: String = "")
}
