/*
 * Wraps three cashier API calls, for PPOB products and for operator plan prices, each returned as
 * a LiveData resource through compositeDisposable.call.
 */
package app.modules.pos.ppob

import androidx.lifecycle.LiveData
import app.modules.pos.ppob.price.model.OperatorPriceList
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.recharge.model.ProductCategory
import com.ixrozo.data.pos.CashierApi

/**
 * The PPOB products an agent sells, and each operator's plans with the agent's selling prices.
 */
class BluetoothViewModel(private val api: CashierApi) : BaseViewModel() {

    fun getPpobProducts(): LiveData<Resource<List<ProductCategory>>> = compositeDisposable.call(api.getPpobProducts())

    /**
     * Plan prices and transfer prices share one API call, told apart by its first argument. A null
     * operator code is sent as an empty string.
     */
    fun getOperatorPrices(operatorCode: String?): LiveData<Resource<OperatorPriceList>> =
        compositeDisposable.call(api.getOperatorPrices("operators", operatorCode.orEmpty()))

    fun getTransferPrices(operatorCode: String?): LiveData<Resource<OperatorPriceList>> =
        compositeDisposable.call(api.getOperatorPrices("transfers", operatorCode.orEmpty()))
}
