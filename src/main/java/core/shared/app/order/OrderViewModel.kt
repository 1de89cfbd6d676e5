package core.shared.app.order

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi
import shared.data.entity.order.model.OrderResponse

/** One order: its detail, the agent's word that a transfer is made, and cancelling it. */
class OrderViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun getOrderDetail(orderId: String): LiveData<Resource<OrderResponse>> =
        compositeDisposable + orderApi.fetchOrderDetail(orderId).map { it.body()!! }.compose(IoThreadScheduler())

    fun confirmPayment(orderId: String): LiveData<Resource<OrderResponse>> =
        compositeDisposable + orderApi.confirmOrder(orderId).map { it.body()!! }.compose(IoThreadScheduler())

    fun cancelOrder(orderId: String): LiveData<Resource<OrderResponse>> =
        compositeDisposable + orderApi.cancelOrder(orderId).map { it.body()!! }.compose(IoThreadScheduler())
}
