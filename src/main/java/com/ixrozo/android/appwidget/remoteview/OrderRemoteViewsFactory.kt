/*
 * Feeds the order widget's list. The widget host calls onDataSetChanged to load the orders, then
 * getCount and getViewAt for each row. Rows are built from item_order_widget, and each row's click
 * carries a fill-in intent with the order id, which is merged with the list's click template.
 */
package com.ixrozo.android.appwidget.remoteview

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.ixrozo.android.R
import com.ixrozo.android.appwidget.OrderWidget
import com.ixrozo.common.extension.CurrencyFormatter
import core.modules.feature.order.list.presentation.widget.model.OrderItem
import core.modules.feature.order.list.presentation.widget.presenter.OrderListPresenter
import shared.core.app.order.detail.presentation.fragment.OrderDetailFragment

/** The rows of the order widget's list; a tap on one carries its order id to the widget. */
class OrderRemoteViewsFactory(private val context: Context, private var items: List<OrderItem>?, private val presenter: OrderListPresenter) :
    RemoteViewsService.RemoteViewsFactory {

    override fun onCreate() {}

    /** At each refresh (the widget's icon, the periodic update) the list is read again; the service's if that fails. */
    override fun onDataSetChanged() {
        items = runCatching { presenter.orders() }.getOrElse { OrderRemoteViewsService.orderItems }
    }

    override fun onDestroy() {}

    /**
     * With no list yet, the widget shows no rows.
     */
    override fun getCount() = items?.size ?: 0

    override fun getViewAt(position: Int): RemoteViews {
        val item = items!![position]
        return RemoteViews(context.packageName, R.layout.item_order_widget).apply {
            setTextViewText(R.id.tv_widget_product, item.productName)
            setTextViewText(R.id.tv_widget_order_id, item.id)
            setTextViewText(R.id.tv_widget_total, "Rp " + CurrencyFormatter.format(item.total))
            setTextViewText(R.id.tv_widget_status, context.getString(OrderDetailFragment.statusText(item.status)))
            setOnClickFillInIntent(R.id.ll_widget_order, Intent().putExtra(OrderWidget.orderIdExtra, item.id))
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    /**
     * Ids are only positions and are declared not stable, so the host cannot follow a row by id
     * across refreshes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun hasStableIds() = false
}
