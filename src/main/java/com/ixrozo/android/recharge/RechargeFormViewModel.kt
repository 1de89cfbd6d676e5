/*
 * Exposes each repository call of the bill and top-up forms as LiveData of Resource. Every method
 * applies the IO scheduler and adds the observable to compositeDisposable, with no endingLoading
 * step. An inquiry comes first, and its id and amount feed prepaidOrder or postpaidOrder.
 */
package com.ixrozo.android.recharge

import androidx.lifecycle.LiveData
import app.core.data.recharge.entity.Inquiry
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.product.remote.model.Operator
import shared.data.entity.order.model.OrderResponse

/**
 * The steps of the bill and top-up forms: operators and plans to choose from, and the inquiry of
 * the number entered, and the order of what it found.
 */
class RechargeFormViewModel(private val repository: RechargeRepository) : BaseViewModel() {

    /**
     * operators and operator first look up the category that lists the type, and may fetch the
     * catalogue to do so.
     */
    fun operators(type: String): LiveData<Resource<List<Operator>>> =
        compositeDisposable + repository.operators(type).compose(IoThreadScheduler())

    fun operator(type: String, operatorCode: String): LiveData<Resource<Operator>> =
        compositeDisposable + repository.operator(type, operatorCode).compose(IoThreadScheduler())

    fun prepaidInquiry(type: String, operatorCode: String, rechargeNo: String, planCode: String): LiveData<Resource<PrepaidInquiry>> =
        compositeDisposable + repository.prepaidInquiry(type, operatorCode, rechargeNo, planCode).compose(IoThreadScheduler())

    /**
     * A null monthCount uses the plain inquiry endpoint, while any number uses the monthly one
     * with the count sent as text.
     */
    fun inquiry(type: String, rechargeNo: String, operatorCode: String, planCode: String, monthCount: Int? = null): LiveData<Resource<Inquiry>> =
        compositeDisposable + repository.inquiry(type, rechargeNo, operatorCode, planCode, monthCount).compose(IoThreadScheduler())

    fun inquiryData(inquiryId: String): LiveData<Resource<Inquiry>> =
        compositeDisposable + repository.inquiryData(inquiryId).compose(IoThreadScheduler())

    /**
     * The repository drops the amount's fraction before sending, so 15000.9 goes out as 15000.
     */
    fun prepaidOrder(type: String, inquiryId: String, amount: Double): LiveData<Resource<OrderResponse>> =
        compositeDisposable + repository.prepaidOrder(type, inquiryId, amount).compose(IoThreadScheduler())

    fun postpaidOrder(type: String, inquiryId: String, notificationPhone: String?): LiveData<Resource<OrderResponse>> =
        compositeDisposable + repository.postpaidOrder(type, inquiryId, notificationPhone).compose(IoThreadScheduler())
}
