package shared.app.order.data.model

/**
 * A page of the agent's orders, as GET v2/orders answers.
 */
data class OrderList(val orders: List<Order> = emptyList(), val page: Int = 0) {

    data class Order(
        val orderId: String,
        val orderNumber: String,
        val title: String,
        val subtitle: String?,
        val status: String,
        val productType: String,
        val productCode: String,
        val createdAt: String
    )
}
