package com.ixrozo.android.order.common.widget.orderitems

import com.ixrozo.android.order.common.widget.metaheader.adapter.MetaRowAdapter
import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** An order's lines, for [OrderItemsCustomView.bindOrderDetail]. */
class OrderDetailAdapter(items: List<MetaHeaderItem>) : MetaRowAdapter(items.map { it.label to it.info })
