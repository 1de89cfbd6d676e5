package app.lib.main.cashier.summary.adapter

import app.lib.main.cashier.data.model.OrderDetail
import app.module.pos.debt.presentation.adapter.StateAdapter

/**
 * An order's lines: what, how many, and their price.
 */
class SummaryModel(items: MutableList<OrderDetail.Line>) : StateAdapter<OrderDetail.Line>(items) {
    override fun bind(item: OrderDetail.Line) = Triple(item.name, "${item.quantity} x", item.price * item.quantity)
}
