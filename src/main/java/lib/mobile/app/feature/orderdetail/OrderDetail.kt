package lib.mobile.app.feature.orderdetail

import lib.mobile.app.feature.order.presentation.model.MetaHeaderItem

/** An order's lines with their total. */
data class OrderDetail(val items: List<MetaHeaderItem>, val total: Double)
