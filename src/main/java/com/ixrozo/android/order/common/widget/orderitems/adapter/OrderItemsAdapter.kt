package com.ixrozo.android.order.common.widget.orderitems.adapter

import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaRowAdapter
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** An order's lines. */
class OrderItemsAdapter(items: List<MetaHeaderItem>) : MetaRowAdapter(items.map { it.label to it.info })
