package app.lib.main.order.meta.item

import com.ixrozo.android.base.presentation.item.MetaItem

/** A title row of an order's details. */
class HeaderItem(val title: String) : MetaItem

/** A detail of an order: its name, its value and what it means. */
class ItemRow(val title: String, val value: String, val description: String) : MetaItem
