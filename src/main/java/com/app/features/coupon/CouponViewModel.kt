package com.app.features.coupon

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi
import shared.data.entity.promo.model.coupon.Coupon

/**
 * The agent's coupons for an order (all of them without one), and a coupon code applied to an
 * order paid in a chosen way: the discount it gives and the code.
 */
class CouponViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun coupons(orderId: String?): LiveData<Resource<List<Coupon>>> =
        compositeDisposable + (if (orderId != null) orderApi.getCouponsByOrderId(orderId) else orderApi.getCoupons())
            .map { it.body()!!.items }.compose(IoThreadScheduler())

    fun applyCoupon(code: String, orderId: String, paymentType: String, paymentCode: String): LiveData<Resource<Pair<Double, String>>> =
        (compositeDisposable + orderApi.createDiscount(code, orderId, paymentType, paymentCode)
            .map { it.body()!!.let { discount -> discount.amount to discount.couponCode } }.compose(IoThreadScheduler())).endingLoading()
}
