package app.core.main.pos

import androidx.lifecycle.LiveData
import app.core.main.pos.domain.model.PosItemPagination
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.PosCart
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.pos.data.local
import com.ixrozo.common.error.db.CacheException
import com.ixrozo.data.pos.PosApi

/**
 * The item catalogue: its pages, deleting an item, and whether an item lies in the cart.
 */
class BluetoothViewModel(private val api: PosApi, private val cart: PosCart) : BaseViewModel() {

    fun getItems(query: String, page: Int): LiveData<Resource<PosItemPagination>> = compositeDisposable.call(api.getItems(query, page))

    fun deleteItem(id: Int): LiveData<Resource<Unit>> = compositeDisposable.call(api.deleteItem(id))

    /**
     * Success when the cart holds the product; a [CacheException] when it doesn't.
     */
    fun checkItemInCart(productId: Int): LiveData<Resource<Unit>> = local { if (!cart.contains(productId)) throw CacheException() }
}
