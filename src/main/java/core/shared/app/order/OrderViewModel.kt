/*
 * Wraps three order calls as LiveData of Resource. Each Rx stream is added to the view model's
 * compositeDisposable and run through IoThreadScheduler. Each call unwraps the response body with
 * !!, so an empty body fails inside map.
 */
package core.shared.app.order

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi
import core.shared.app.order.model.OrderDetail
import shared.data.entity.order.model.OrderResponse

/** One order: its detail, the agent's word that a transfer is made, and cancelling it. */
class OrderViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    /**
     * The raw response becomes an OrderDetail, which builds the price lines and dates that the
     * payment screens read.
     */
    fun getOrderDetail(orderId: String): LiveData<Resource<OrderDetail>> =
        (compositeDisposable + orderApi.fetchOrderDetail(orderId).map { OrderDetail(it.body()!!) }.compose(IoThreadScheduler())).endingLoading()

    fun confirmPayment(orderId: String): LiveData<Resource<OrderResponse>> =
        (compositeDisposable + orderApi.confirmOrder(orderId).map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()

    fun cancelOrder(orderId: String): LiveData<Resource<OrderResponse>> =
        compositeDisposable + orderApi.cancelOrder(orderId).map { it.body()!! }.compose(IoThreadScheduler())
}
