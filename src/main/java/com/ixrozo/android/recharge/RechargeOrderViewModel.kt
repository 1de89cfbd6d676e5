package com.ixrozo.android.recharge

import androidx.lifecycle.LiveData
import app.core.data.recharge.entity.remote.RechargeProductItem
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.recharge.api.RechargeApi
import shared.data.entity.order.model.OrderResponse
import shared.data.entity.order.model.request.PrePaidBody

/**
 * A product sold at one price for any customer number (its plan and amount from the catalogue),
 * and its order for a number.
 */
class RechargeOrderViewModel(private val rechargeApi: RechargeApi, private val orderApi: NewOrderApi) : BaseViewModel() {

    fun fetchProduct(productType: String): LiveData<Resource<RechargeProductItem>> =
        (compositeDisposable + rechargeApi.getProducts().map { response ->
            response.body()!!.products.find { it.type == productType } ?: throw NotFoundError("Produk tidak ditemukan")
        }.compose(IoThreadScheduler())).endingLoading()

    /** The order for [accountNumber]; its price, [amount], is the catalogue's, which the server sets again. */
    @Suppress("UNUSED_PARAMETER")
    fun createOrder(productType: String, accountNumber: String, planCode: String, amount: String): LiveData<Resource<OrderResponse>> =
        (compositeDisposable + orderApi.createOrderPrePaid(PrePaidBody(productType, planCode, accountNumber)).map { it.body()!! }
            .compose(IoThreadScheduler())).endingLoading()
}
