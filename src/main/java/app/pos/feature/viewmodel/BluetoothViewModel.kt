package app.pos.feature.viewmodel

import androidx.lifecycle.LiveData
import app.core.main.pos.domain.model.PosItemPagination
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.shop.ShopApi
import com.ixrozo.android.shop.model.CartItemRequest
import com.ixrozo.data.pos.PosApi
import io.reactivex.rxjava3.core.Observable

/**
 * Restocking: the point of sale's items that have run out (at or below their minimum stock), and
 * putting them in the wholesale shop's cart.
 */
class BluetoothViewModel(private val posApi: PosApi, private val shopApi: ShopApi) : BaseViewModel() {

    private var outOfStock: List<PosItemPagination.Item> = emptyList()

    private fun <T> call(observable: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()

    private fun allItems(page: Int): Observable<PosItemPagination.Item> =
        posApi.getItems("", page).concatMap { p ->
            if (p.items.isEmpty()) Observable.empty()
            else Observable.fromIterable(p.items).concatWith(Observable.defer { allItems(page + 1) })
        }

    fun getOutOfStockItems(): LiveData<Resource<List<PosItemPagination.Item>>> =
        call(allItems(1).toList().toObservable().map { items -> items.filter { it.stock <= it.minimumStock }.also { outOfStock = it } })

    /** One of each run-out item that the shop sells (found by its name) put in the shop's cart; answers how many. */
    fun addItemsToCart(): LiveData<Resource<Long>> = call(Observable.fromIterable(outOfStock).concatMap { item ->
        shopApi.getProductsVariant(null, item.name, 1, 1, null).concatMapIterable { it.body()!!.items }
            .concatMap { product -> shopApi.addToCart(CartItemRequest(product.id, 1)) }
    }.count().toObservable())
}
