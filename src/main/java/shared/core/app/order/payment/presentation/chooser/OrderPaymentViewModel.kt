package shared.core.app.order.payment.presentation.chooser

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.order.payment.presentation.helper.PinError
import com.ixrozo.android.payment.entity.PaymentOptionGroup
import com.ixrozo.common.error.http.LoginFailedError
import com.ixrozo.data.order.api.OrderApi
import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.OrderResponse
import shared.data.entity.order.model.PayBodies
import shared.data.entity.order.model.discount.DiscountResponse
import shared.data.entity.order.model.pay.PayOrderBody
import shared.data.entity.order.model.payment.PaymentMethod

/**
 * Paying an order: the order with the ways it can be paid, a promo code for the chosen way, and
 * the payment. A PIN that the server refuses comes back as [PinError].
 */
class OrderPaymentViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun load(orderId: String): LiveData<Resource<Pair<OrderResponse, List<PaymentOptionGroup>>>> =
        compositeDisposable + orderApi.fetchOrderDetail(orderId).map { it.body()!! }
            .zipWith(orderApi.getPaymentMethod(orderId).map { it.body()!! }) { order, methods ->
                order to methods.groups.map { PaymentOptionGroup(it.type, it.title, it.methods) }
            }
            .compose(IoThreadScheduler())

    fun applyPromo(code: String, orderId: String, paymentType: String, paymentCode: String): LiveData<Resource<DiscountResponse>> =
        compositeDisposable + orderApi.createDiscount(code, orderId, paymentType, paymentCode).map { it.body()!! }
            .compose(IoThreadScheduler())

    /**
     * Pays with [option]; a PIN typed here goes as [pin], one verified on its own screen as
     * [pinVerificationId].
     */
    fun pay(orderId: String, option: PaymentMethod, promoCode: String?, pin: String? = null, pinVerificationId: String? = null): LiveData<Resource<OrderResponse>> {
        val call = if (pinVerificationId != null) orderApi.pay(orderId, PayBodies.PayBody(option.type, option.code, promoCode, pinVerificationId))
        else orderApi.payOrder(orderId, PayOrderBody(option.type, option.code, promoCode, pin))
        return compositeDisposable + call.map { it.body()!! }
            .onErrorResumeNext { Observable.error(if (it is LoginFailedError) PinError() else it) }
            .compose(IoThreadScheduler())
    }

    /** Pays with the debit card [xcoId]; the bank may answer with a OneKlikNeedOtpError first. */
    fun payByCard(orderId: String, option: PaymentMethod, xcoId: String, otp: String?): LiveData<Resource<OrderResponse>> =
        compositeDisposable + orderApi.payOneKlik(orderId, PayBodies.PayOneKlikBody(option.type, option.code, xcoId, otp)).map { it.body()!! }
            .compose(IoThreadScheduler())
}
