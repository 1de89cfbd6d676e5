package shared.data.entity.order.model

/** A page of the agent's orders, newest first. */
data class OrderList(val items: List<OrderResponse>, val page: Int, val hasNext: Boolean)
