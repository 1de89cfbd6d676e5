package app.feature.shared.order.presentation.selfhelp.history.model

import shared.app.order.data.model.OrderList

/**
 * A page of the agent's recent orders.
 */
data class PaginatedOrders(val orders: List<OrderList.Order>)
