package app.module.pos.order.domain.model

/**
 * A sale made at the cashier, as its receipt names it.
 */
class OrderDetail(val id: Int = 0, val orderCode: String = "", val createdAt: String = "", val total: Double = 0.0)
