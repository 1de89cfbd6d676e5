package app.feature.pos.cashier

import android.app.Application
import app.lib.main.cashier.data.model.OrderDetail
import app.pos.core.debt.presentation.model.Debtor
import com.ixrozo.android.pos.data.local
import com.ixrozo.data.pos.DebtApi
import core.modules.data.user.cache.UserPrefCache
import lib.common.pos.cashier.model.entity.DebtDetail
import lib.core.app.cashier.data.model.CashierReport
import lib.core.api.ApiClient
import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.CashierApi

/**
 * The cashier's records: the one kept for an order, with its selling price, and the prices set
 * for operator plans.
 */
class BluetoothViewModel(private val api: CashierApi, private val debtApi: DebtApi, private val application: Application) : BaseViewModel() {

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

    /** Records a sale or an expense; its id. */
    fun createRecord(
        note: String, amount: Double, expense: Long, category: String, date: String, type: String, debtorId: Int, status: String
    ): LiveData<Resource<Int>> = compositeDisposable.call(
        api.createRecord(CashierApi.RecordRequest(note, amount, expense.toDouble(), category, debtorId, date, type, status)).map { it.id }
    )

    fun updateRecord(
        id: Int, note: String, amount: Double, expense: Long, category: String, debtorId: Int, date: String, type: String,
        status: String, isOrder: Boolean
    ): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateRecord(id, CashierApi.RecordRequest(note, amount, expense.toDouble(), category, debtorId, date, type, status)))

    fun deleteRecord(id: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteRecord(id))

    /** The debt book's debtors, to pick the one a record is owed by or to. */
    fun getDebtors(): LiveData<Resource<List<Debtor>>> = compositeDisposable.call(debtApi.getDebtors(0, ""))

    fun getDetail(id: Int): LiveData<Resource<DebtDetail>> = compositeDisposable.call(api.getRecord(id))

    fun updateStatus(id: Int, status: String): LiveData<Resource<Unit>> = compositeDisposable.call(api.updateStatus(id, mapOf("paymentStatus" to status)))

    /** A record as a page to print: the job's name, the header that authorizes it, its address. */
    fun getReceipt(id: Int): LiveData<Resource<Triple<String, Pair<String, String>, String>>> = page("Pencatatan $id", "v1/me/transactions/$id/receipt.html")

    fun getPdfPrintData(orderId: Int): LiveData<Resource<Triple<String, Pair<String, String>, String>>> = getReceipt(orderId)

    /** A PPOB order's record. */
    fun getOrderDetail(orderId: Int): LiveData<Resource<OrderDetail>> = compositeDisposable.call(api.getOrderDetail(orderId))

    fun getInvoice(orderId: Int): LiveData<Resource<Triple<String, Pair<String, String>, String>>> =
        page("Invoice $orderId", "v1/me/transactions/orders/$orderId/receipt.html")

    fun updatePaymentStatus(orderId: Int, status: String): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateOrderStatus(orderId, mapOf("paymentStatus" to status)))

    private fun page(name: String, path: String): LiveData<Resource<Triple<String, Pair<String, String>, String>>> = local {
        Triple(name, "Authorization" to "Bearer ${UserPrefCache(application).authToken}", ApiClient.getInstance().config.baseUrl + path)
    }

    /** The records over a period ([filter]: thisMonth, lastMonth, twoMonthAgo, date, rangeDate) with their totals, a page of them. */
    fun getReport(page: Int, search: String, filter: String, payStatus: String, startAt: String, endAt: String): LiveData<Resource<CashierReport>> =
        compositeDisposable.call(api.getRecords(page, search, filter, payStatus, startAt, endAt))
}
