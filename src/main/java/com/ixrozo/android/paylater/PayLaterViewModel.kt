/*
 * Wraps each remote call of the pay-later flows in call. call composes the call with
 * IoThreadScheduler, adds it to the base class's compositeDisposable and turns it into LiveData of
 * Resource through endingLoading. Every public method builds a new LiveData per call, so each
 * caller observes its own request.
 */
package com.ixrozo.android.paylater

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.paylater.repay.model.RepaymentEntity
import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult
import com.ixrozo.android.recharge.RechargeRepository
import com.ixrozo.data.cashout.api.CashoutApi
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.product.remote.model.Operator
import io.reactivex.rxjava3.core.Observable
import shared.data.entity.cashout.model.TokenSubmitBody
import shared.data.entity.order.model.request.RepaymentInquiryBody
import shared.data.entity.order.model.request.TransactionBody

/**
 * Pay later: the providers of a product, a customer's withdrawal (by its token or QR code) paid
 * out, and a customer's bill (by number or QR code) repaid through an order.
 */
class PayLaterViewModel(
    private val repository: RechargeRepository,
    private val cashoutApi: CashoutApi,
    private val newOrderApi: NewOrderApi
) : BaseViewModel() {

    private fun <T> call(observable: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()

    fun operators(productType: String): LiveData<Resource<List<Operator>>> = call(repository.operators(productType))

    fun operator(productType: String, operatorCode: String): LiveData<Resource<Operator>> = call(repository.operator(productType, operatorCode))

    /**
     * The code is sent as the qr argument here, and the token as token in the next method. In
     * both, a response with no body makes !! throw inside map, which RxJava passes on as an error
     * on the stream.
     */
    fun getWithdrawalInquiry(code: String): LiveData<Resource<PayLaterInquiryResult>> =
        call(cashoutApi.checkInquiry(qr = code).map { it.body()!! })

    fun getWithdrawalInquiryByToken(token: String): LiveData<Resource<PayLaterInquiryResult>> =
        call(cashoutApi.checkInquiry(token = token).map { it.body()!! })

    /**
     * The response is dropped and mapped to Unit, so a success only tells that the call completed.
     */
    fun submitWithdrawal(token: String): LiveData<Resource<Unit>> = call(cashoutApi.submitToken(TokenSubmitBody(token)).map { Unit })

    /**
     * Copies the body's five fields into a RepaymentEntity, the Parcelable type that the repayment
     * screens pass in their arguments.
     */
    fun getRepaymentInquiry(body: RepaymentInquiryBody): LiveData<Resource<RepaymentEntity>> =
        call(newOrderApi.repaymentInquiry(body).map { it.body()!!.run { RepaymentEntity(token, customerNo, customerName, amount, dueDate) } })

    /** The order that repays [entity]; its id. */
    fun repay(productType: String, planCode: String, entity: RepaymentEntity): LiveData<Resource<String>> =
        call(newOrderApi.createTransaction(TransactionBody(productType, planCode, entity.customerNo)).map { it.body()!!.orderId })
}
