package shared.core.app.order

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi
import shared.core.app.order.model.PaymentConfirm

/** An order to be paid at a shop's till: the order, its price, the way and its steps, and its time left. */
class PaymentConfirmViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun fetchPaymentConfirm(orderId: String): LiveData<Resource<PaymentConfirm>> =
        (compositeDisposable + orderApi.fetchOrderDetail(orderId).map { PaymentConfirm(it.body()!!) }.compose(IoThreadScheduler())).endingLoading()
}
