package n.module.app.couponuse

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.order.api.OrderApi

/**
 * Checks a coupon against the order that it is to be used on ([msisdn], paid in the way
 * [productCode]/[merchantCode]): the discount it gives, and its code.
 */
class CouponDetailViewModel(private val orderApi: OrderApi) : BaseViewModel() {

    fun submitVoucherCheck(couponCode: String, merchantCode: String, productCode: String, msisdn: String): LiveData<Resource<Pair<Double?, String>>> =
        (compositeDisposable + orderApi.createDiscount(couponCode, msisdn, productCode, merchantCode)
            .map { it.body()!!.let { discount -> discount.amount as Double? to discount.couponCode } }.compose(IoThreadScheduler())).endingLoading()
}
