/*
 * Turns meta items into rows without amounts: a header shows only its title, and a detail row
 * shows its title over its value and description.
 */
package app.lib.main.order.meta

import app.lib.main.order.meta.item.HeaderItem
import app.lib.main.order.meta.item.ItemRow
import app.module.pos.debt.presentation.adapter.StateAdapter
import com.ixrozo.android.base.presentation.item.MetaItem

/**
 * An order's reference details, under their titles.
 */
class ItemsAdapter(items: MutableList<MetaItem>) : StateAdapter<MetaItem>(items) {
    /**
     * Empty parts are dropped before joining, and any other MetaItem gives a blank row.
     */
    override fun bind(item: MetaItem) = when (item) {
        is HeaderItem -> Triple(item.title, "", null)
        is ItemRow -> Triple(item.title, listOf(item.value, item.description).filter { it.isNotEmpty() }.joinToString(" · "), null)
        else -> Triple("", "", null)
    }
}
