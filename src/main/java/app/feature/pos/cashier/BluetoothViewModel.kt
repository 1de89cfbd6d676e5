package app.feature.pos.cashier

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.CashierApi

/**
 * The cashier's records: the one kept for an order, with its selling price, and the prices set
 * for operator plans.
 */
class BluetoothViewModel(private val api: CashierApi) : BaseViewModel() {

    fun getOrderDetail(orderId: String?, type: String): LiveData<Resource<CashierApi.OrderRecord>> =
        compositeDisposable.call(api.getOrderRecord(orderId.orEmpty(), type))

    /**
     * Sets what the record of order [id] says: its selling [price] (and with [isOrder] that it is an
     * order's record).
     */
    fun updatePrice(
        id: Int, note: String, price: Long, expense: Double, category: String, debtorId: Int, date: String,
        type: String, status: String, isOrder: Boolean
    ): LiveData<Resource<Unit>> = compositeDisposable.call(
        api.updateOrderRecord(id, CashierApi.RecordRequest(note, price.toDouble(), expense, category, debtorId, date, type, status))
    )

    fun getOperatorPlan(operatorCode: String?, planCode: String?): LiveData<Resource<CashierApi.OperatorPlan>> =
        compositeDisposable.call(api.getOperatorPlan(operatorCode.orEmpty(), planCode.orEmpty()))
}
