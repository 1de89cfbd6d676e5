package app.feature.pos.debt.history.adapter

import app.feature.pos.debt.history.model.DebtHistoryRow
import app.module.pos.debt.presentation.adapter.StateAdapter

/**
 * A debtor's entries: money given in red, money received in green, with the day and the note.
 */
class DebtHistoryAdapter : StateAdapter<DebtHistoryRow>() {
    override fun bind(item: DebtHistoryRow) = Triple(
        item.transactionDate.take(10), item.method, if (item.status == "debt") -item.amount else item.amount
    )
}
