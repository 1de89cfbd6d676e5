package app.module.pos.debt.presentation.adapter

import app.module.pos.debt.presentation.model.DebtItem

/**
 * The debt book's debtors, each with its balance and its last entry's day.
 */
class DebtAdapter : StateAdapter<DebtItem>() {
    override fun bind(item: DebtItem) = Triple(item.name, item.date.take(10), item.amount)
}
