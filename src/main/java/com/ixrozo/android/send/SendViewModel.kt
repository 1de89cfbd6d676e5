/*
 * Handles parcel sending for the agent, with one LiveData per call to SendApi. Each endpoint's
 * Observable is unwrapped from its Retrofit Response with body()!!, sometimes narrowed to one list
 * field, and handed to compositeDisposable.call, which returns the LiveData of Resource. No state
 * is kept, so every call sends a new request. checkout chains two requests: the payment is posted
 * only after the checkout request emits, and the payment's body is the result.
 */
package com.ixrozo.android.send

import androidx.lifecycle.LiveData
import app.common.data.send.model.AuthInfo
import app.common.data.send.model.CancelRequest
import app.common.data.send.model.InvoiceText
import app.common.data.send.model.Location
import app.common.data.send.model.PaymentMethod
import app.common.data.send.model.Rate
import app.common.data.send.model.StoreAddress
import app.common.data.send.model.Units
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.send.activity.model.CancelReason
import com.ixrozo.android.send.data.FormRequest
import com.ixrozo.android.send.model.OrderDetail
import com.ixrozo.android.shop.model.CheckoutRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.Response

/**
 * Parcel sending: the agent's shipments (list, detail, receipt, cancelling), the places parcels
 * reach, and a new shipment's rates, checkout and payment.
 */
class SendViewModel(private val api: SendApi) : BaseViewModel() {

    /**
     * Shared unwrap for endpoints whose whole body is the result. A null body throws inside map,
     * so the stream fails.
     */
    private fun <T> Observable<Response<T>>.load(): LiveData<Resource<T>> = compositeDisposable.call(map { it.body()!! })

    fun auth(): LiveData<Resource<AuthInfo>> = api.getAuth().load()

    /**
     * Always asks for page 1, with empty strings for the two other arguments.
     */
    fun getOrders(): LiveData<Resource<List<OrderDetail>>> = compositeDisposable.call(api.getOrders(1, "", "").map { it.body()!!.orders })

    /**
     * A null id is sent as an empty string.
     */
    fun getOrderDetail(id: String?): LiveData<Resource<OrderDetail>> = api.getOrderDetail(id.orEmpty()).load()

    /**
     * A null shipId is sent as "". The reason and note travel in the CancelRequest body.
     */
    fun cancelOrder(shipId: String?, reasonId: String, note: String): LiveData<Resource<Unit>> =
        api.cancelOrder(shipId.orEmpty(), CancelRequest(reasonId, note)).load()

    /**
     * Keeps only the reasons list from the answer.
     */
    fun getCancelReasons(): LiveData<Resource<List<CancelReason>>> = compositeDisposable.call(api.getCancelReason().map { it.body()!!.reasons })

    /**
     * The receipt is looked up by an Int order id, unlike the String ids above.
     */
    fun getReceipt(orderId: Int): LiveData<Resource<InvoiceText>> = api.getInvoiceText(orderId).load()

    /**
     * Returns only the content text of the terms.
     */
    fun terms(): LiveData<Resource<String>> = compositeDisposable.call(api.getTerms().map { it.body()!!.content })

    /** The places under [parent] at [step] ("Province": the provinces, "Regency", "District"). */
    fun locations(step: String, parent: String): LiveData<Resource<List<Location>>> = compositeDisposable.call(
        when (step) {
            "Province" -> api.getProvince().map { it.body()!!.provinces }
            "Regency" -> api.getRegency(parent).map { it.body()!!.regencies }
            else -> api.getDistrict(parent).map { it.body()!!.districts }
        }
    )

    /**
     * The agent store's address, the sender side of a shipment.
     */
    fun store(): LiveData<Resource<StoreAddress>> = api.getAddress().load()

    /**
     * The weight and volume units that the form's unit ids refer to.
     */
    fun units(): LiveData<Resource<Units>> = api.getUnits().load()

    /**
     * Sends the form's coverage, dimensions, weight and unit ids as separate arguments in this
     * order, and keeps only the rates list.
     */
    fun rates(form: FormRequest): LiveData<Resource<List<Rate>>> = compositeDisposable.call(
        api.getDurationRate(form.coverageId, form.length, form.width, form.height, form.weight, form.weightUnitId, form.volumeUnitId)
            .map { it.body()!!.rates }
    )

    /**
     * Keeps only the methods list, whose entries supply the paymentMethod that checkout expects.
     */
    fun paymentMethods(): LiveData<Resource<List<PaymentMethod>>> = compositeDisposable.call(api.getPaymentMethod().map { it.body()!!.methods })

    /** Hands the form in, then pays it with [paymentMethod]: the shipment made. */
    fun checkout(form: FormRequest, paymentMethod: String): LiveData<Resource<OrderDetail>> = compositeDisposable.call(
        api.postCheckout(form).flatMap { api.postPay(CheckoutRequest(paymentMethod)) }.map { it.body()!! }
    )
}
