package core.modules.feature.order.list.presentation.widget.view

import core.modules.feature.order.list.presentation.widget.model.OrderListViewModel

/** What shows the widget's orders. */
interface OrderListView {
    fun showOrderItems(viewModel: OrderListViewModel)
    fun onEmpty()
    fun showLoading()
    fun hideLoading()

    /** The session is gone: the widget asks to sign in again. */
    fun refreshWidget()
}
