package core.app.payment

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.order.api.OrderApi
import core.app.payment.entity.OrderDetail

/** An order to be paid in cash at an agent's shop. */
class PaymentConfirmViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun loadOrder(orderId: String): LiveData<Resource<OrderDetail>> = compositeDisposable.call(orderApi.fetchOrderDetail(orderId).map { OrderDetail(it.body()!!) })
}
