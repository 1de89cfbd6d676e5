package core.modules.feature.order.list.presentation.widget.model

/** An order as a row of the home-screen widget. */
data class OrderItem(val id: String, val productName: String, val status: String, val total: Double, val createdAt: String)

/** The latest orders the widget shows. */
data class OrderListViewModel(val orderItems: List<OrderItem>)
