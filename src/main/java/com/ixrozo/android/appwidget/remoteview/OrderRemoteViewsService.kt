/*
 * Backs the order widget's list. On creation it injects itself, attaches as the view of an
 * OrderListPresenter and asks it to load orders. Results come back through OrderListView
 * callbacks. showOrderItems stores them in the companion and broadcasts a widget update to
 * OrderWidget, which then refreshes the list. onGetViewFactory hands the stored items to a new
 * factory, and refreshWidget sends the login action, which redraws the widget as logged out.
 */
package com.ixrozo.android.appwidget.remoteview

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import com.ixrozo.android.appwidget.OrderWidget
import com.ixrozo.android.base.presentation.BaseService
import core.modules.feature.order.list.presentation.widget.model.OrderItem
import core.modules.feature.order.list.presentation.widget.model.OrderListViewModel
import core.modules.feature.order.list.presentation.widget.presenter.OrderListPresenter
import core.modules.feature.order.list.presentation.widget.view.OrderListView
import dagger.android.AndroidInjection
import javax.inject.Inject

class OrderRemoteViewsService : BaseService(), OrderListView{

    companion object Data{
        /**
         * Shared across service instances and null until the first showOrderItems. The private
         * setter leaves this class as the only writer.
         */
        var orderItems : List<OrderItem>? = null
            private set
    }

    @Inject
    lateinit var presenter : OrderListPresenter

    override fun refreshWidget() {
        applicationContext.sendBroadcast(Intent(OrderWidget.loginAction).apply {
            component =  ComponentName(applicationContext, OrderWidget::class.java)
        })
    }

    override fun onGetViewFactory(intent: Intent?): OrderRemoteViewsFactory {
        // Passes whatever items are stored at that moment, which is null if no load has finished
        // yet.
        return OrderRemoteViewsFactory(applicationContext, orderItems, presenter)
    }

    override fun onCreate() {
        AndroidInjection.inject(this)
        presenter.attachView(this)
        presenter.loadOrders(null)
    }

    override fun showOrderItems(viewModel: OrderListViewModel) {
        orderItems = viewModel.orderItems
        // The explicit component sends this only to OrderWidget. Because it has no widget id
        // extras, only OrderWidget's own update branch runs.
        val appWidgetUpdate = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        appWidgetUpdate.component = ComponentName(applicationContext, OrderWidget::class.java)
        applicationContext.sendBroadcast(appWidgetUpdate)
    }

    override fun onEmpty() {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

}
