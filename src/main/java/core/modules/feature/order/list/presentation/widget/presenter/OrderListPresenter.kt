package core.modules.feature.order.list.presentation.widget.presenter

import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.common.error.http.UnauthorizedError
import com.ixrozo.data.order.api.OrderApi
import core.modules.feature.order.list.presentation.widget.model.OrderItem
import core.modules.feature.order.list.presentation.widget.model.OrderListViewModel
import core.modules.feature.order.list.presentation.widget.view.OrderListView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import shared.data.entity.order.model.OrderList
import javax.inject.Inject

/** Loads the latest orders for the home-screen widget. */
class OrderListPresenter @Inject constructor(private val orderApi: OrderApi) {

    private var view: OrderListView? = null
    private val disposables = CompositeDisposable()

    fun attachView(view: OrderListView) {
        this.view = view
    }

    /** The orders of [page] (the first when null). */
    fun loadOrders(page: String?) {
        view?.showLoading()
        disposables.add(orderApi.getOrderList("", page ?: "1").map { it.body()!! }.compose(IoThreadScheduler()).subscribe({ list ->
            view?.hideLoading()
            if (list.items.isEmpty()) view?.onEmpty()
            else view?.showOrderItems(OrderListViewModel(items(list)))
        }, {
            view?.hideLoading()
            if (it is UnauthorizedError) view?.refreshWidget() else view?.onEmpty()
        }))
    }

    /** The orders of the first page, read on the calling thread: the widget's list reads them again at each refresh. */
    fun orders(): List<OrderItem> = items(orderApi.getOrderList("", "1").blockingFirst().body()!!)

    private fun items(list: OrderList) = list.items.map { OrderItem(it.id, it.productName, it.status, it.total, it.createdAt) }
}
