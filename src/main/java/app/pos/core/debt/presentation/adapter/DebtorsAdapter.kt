package app.pos.core.debt.presentation.adapter

import app.module.pos.debt.presentation.adapter.StateAdapter
import app.pos.core.debt.presentation.adapter.item.DebtorItem

/**
 * The contacts to pick a debtor from; those already in the debt book say so.
 */
class DebtorsAdapter(items: MutableList<DebtorItem>) : StateAdapter<DebtorItem>(items) {

    init {
        setOnItemClickListener { it.onClick(it) }
    }

    override fun bind(item: DebtorItem) = Triple(item.name, if (item.isDebtor) "${item.phone} · Pelanggan" else item.phone, null)
}
