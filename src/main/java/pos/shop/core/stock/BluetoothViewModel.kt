package pos.shop.core.stock

import androidx.lifecycle.LiveData
import base.common.app.pos.convert.model.ConvertBundle
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.call
import com.ixrozo.data.pos.PosApi

/**
 * The stock of a catalogue item: its records, adding or changing one, its minimum, and turning a
 * record into a smaller unit.
 */
class BluetoothViewModel(private val api: PosApi) : BaseViewModel() {

    fun getStocks(productId: Int, page: Int): LiveData<Resource<PosApi.StockList>> = compositeDisposable.call(api.getStocks(productId, page))

    /**
     * A new record of the product, or with [stockId] > 0 the change of that record.
     */
    fun addStock(stockId: Int, productId: Int, price: Double, quantity: Int, unitId: Int): LiveData<Resource<Unit>> {
        val stock = PosApi.StockRequest(price, quantity, unitId)
        return compositeDisposable.call(if (stockId > 0) api.updateStock(stockId, stock) else api.addStock(productId, stock))
    }

    fun deleteStock(stockId: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteStock(stockId))

    fun updateMinStock(productId: Int, qty: Int): LiveData<Resource<Unit>> =
        compositeDisposable.call(api.updateMinimumStock(productId, mapOf("minimumStock" to qty)))

    fun getConvertBundle(stockId: Int): LiveData<Resource<ConvertBundle>> = compositeDisposable.call(api.getConvertBundle(stockId))

    fun convert(bundle: ConvertBundle): LiveData<Resource<Unit>> = compositeDisposable.call(api.convert(bundle.stockId, bundle))
}
