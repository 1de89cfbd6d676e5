/*
 * Builds price-list rows from two sources: product plans from the recharge repository, or banks
 * from the recharge API. Both map their data into PriceItem rows and come back as Resource
 * LiveData.
 */
package app.common.feature.pricelist

import androidx.lifecycle.LiveData
import app.common.feature.pricelist.model.PriceItem
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.recharge.RechargeRepository
import com.ixrozo.data.recharge.api.RechargeApi

/**
 * The prices of a product type, operator by operator, or of the transfers, bank by bank.
 */
class PriceListViewModel(private val repository: RechargeRepository, private val rechargeApi: RechargeApi) : BaseViewModel() {

    /**
     * Plans are flattened in operator order, then plan order, so operators with 2 and 3 plans give
     * 5 rows, each carrying its operator's name.
     */
    fun getPriceList(type: String): LiveData<Resource<List<PriceItem>>> =
        (compositeDisposable + repository.operators(type)
            .map { operators -> operators.flatMap { operator -> operator.plans.map { PriceItem(operator.name, it.name, it.price) } } }
            .compose(IoThreadScheduler())).endingLoading()

    /**
     * The bank's name takes the operator slot, its code the product slot and its fee the price; a
     * missing body fails the stream through `!!`.
     */
    fun getTransferPriceList(): LiveData<Resource<List<PriceItem>>> =
        (compositeDisposable + rechargeApi.getBankList()
            .map { response -> response.body()!!.banks.map { PriceItem(it.name, it.code, it.fee) } }
            .compose(IoThreadScheduler())).endingLoading()
}
