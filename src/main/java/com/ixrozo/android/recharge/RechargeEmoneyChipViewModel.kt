/*
 * Loads chip e-money operators and a chip operator's plans, and places a prepaid order for a card.
 * Each call runs its observable on the IO scheduler, adds it to compositeDisposable and exposes
 * the result as LiveData of Resource. Only loadOperators also goes through endingLoading.
 */
package com.ixrozo.android.recharge

import android.content.Context
import androidx.lifecycle.LiveData
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.recharge.common.model.OperatorsResponse
import com.ixrozo.android.recharge.plan.model.PlansDto

/** The operators of the chip e-money cards. */
class RechargeEmoneyChipViewModel(private val repository: RechargeRepository) : BaseViewModel() {

    fun loadOperators(type: String): LiveData<Resource<OperatorsResponse>> =
        (compositeDisposable + repository.operators(type).map { OperatorsResponse(it) }.compose(IoThreadScheduler())).endingLoading()
}

/**
 * A chip card's plans, and buying one for the card: the order is made, to be paid from the orders.
 */
class RechargeService(private val repository: RechargeRepository, private val context: Context) : BaseViewModel() {

    /**
     * Plans come from the operator lookup, which first resolves the type's category. Each plan's
     * code fills both its code field and the fourth field, and the last field is true.
     */
    fun getPlans(productCode: String, productType: String = CHIP_TYPE): LiveData<Resource<PlansDto>> =
        compositeDisposable + repository.operator(productType, productCode).map { operator ->
            PlansDto(operator.image, operator.plans.map { PlansDto.Item(it.code, it.name, it.price, it.code, it.description, true) })
        }.compose(IoThreadScheduler())

    /**
     * Runs an inquiry, then an order built from the inquiry's type, id and amount. Null inputs
     * become empty strings, and the result is a message naming the product and the customer
     * number.
     */
    fun purchase(rechargeNo: String?, productType: String?, productCode: String?, planCode: String): LiveData<Resource<String>> =
        compositeDisposable + repository.prepaidInquiry(productType.orEmpty(), productCode.orEmpty(), rechargeNo.orEmpty(), planCode)
            .flatMap { repository.prepaidOrder(it.productType, it.id, it.amount) }
            .map { context.getString(R.string.message_chip_order_created, it.productName, it.customerNumber) }
            .compose(IoThreadScheduler())

    companion object {
        const val CHIP_TYPE = "emoney_chip"
    }
}
