/*
 * Serves the coupon screens with four server calls. Each call becomes LiveData of Resource through
 * the view model's compositeDisposable and IoThreadScheduler. Null codes are sent as empty
 * strings, and each response body is unwrapped with !!, so an empty body fails the stream. The
 * plan listing and the held coupons return their lists as the server sends them. The detail call
 * reshapes a plan, and the buying call returns only the new order's id.
 */
package core.shared.main.coupon.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.product.remote.ProductApi
import com.ixrozo.data.product.remote.model.Plan
import core.app.main.data.coupon.CouponEntity
import core.shared.main.coupon.model.CouponDetail
import shared.data.entity.order.model.request.TransactionBody

/**
 * The coupon bundles for sale (the plans of the coupon product), one bundle's detail, buying one
 * (an order, to pay in the payment chooser: its id), and the coupons that the agent holds.
 */
class CouponDetailViewModel(
    private val productApi: ProductApi,
    private val newOrderApi: NewOrderApi,
    private val agentApi: AgentAPI,
    private val context: Context
) : BaseViewModel() {

    fun getCouponPlans(categoryCode: String?, typeCode: String?, operatorCode: String?): LiveData<Resource<List<Plan>>> =
        compositeDisposable + productApi.getOperator(categoryCode.orEmpty(), typeCode.orEmpty(), operatorCode.orEmpty())
            .map { it.body()!!.plans }.compose(IoThreadScheduler())

    fun getCouponDetail(categoryCode: String?, typeCode: String?, operatorCode: String?, planCode: String?): LiveData<Resource<CouponDetail>> =
        (compositeDisposable + productApi.getPlan(categoryCode.orEmpty(), typeCode.orEmpty(), operatorCode.orEmpty(), planCode.orEmpty())
            .map { response ->
                val plan = response.body()!!
                // The two tab pairs hold the description and the terms under their titles, and the
                // description text is repeated as the plain description field. The worth falls
                // back to the price when the plan has no value: a null value and a price of 25000
                // pair the worth label with 25000.
                CouponDetail(
                    context.getString(R.string.label_title_coupon_description) to plan.description.orEmpty(),
                    context.getString(R.string.label_title_coupon_terms) to plan.terms.orEmpty(),
                    CouponDetail.Product(plan.imageUrl, plan.name, plan.price),
                    plan.description.orEmpty(),
                    context.getString(R.string.label_coupon_worth) to (plan.value ?: plan.price),
                    plan.code
                )
            }.compose(IoThreadScheduler())).endingLoading()

    /**
     * Creates the transaction for the type and plan with an empty third field, and returns the
     * order id that the payment chooser pays.
     */
    fun getCouponPrice(typeCode: String?, planCode: String): LiveData<Resource<String>> =
        (compositeDisposable + newOrderApi.createTransaction(TransactionBody(typeCode.orEmpty(), planCode, ""))
            .map { it.body()!!.orderId }.compose(IoThreadScheduler())).endingLoading()

    fun getMyCoupons(): LiveData<Resource<List<CouponEntity>>> =
        compositeDisposable + agentApi.getMyCoupons().map { it.body()!!.items }.compose(IoThreadScheduler())
}
