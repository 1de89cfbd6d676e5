/*
 * Wraps the directory API's product-store calls for the agent's own shop in LiveData, and hands
 * them to three screens through thin subclasses. Every request passes the same realm, type and
 * shop id, runs through the IO scheduler, and is tied to the view model's composite disposable by
 * load. DirectoryViewModel turns the product list into a yes or no, with the Resource.map helper
 * at the end carrying loading and failure states through.
 */
package com.ixrozo.android.directory.viewmodel

import androidx.lifecycle.LiveData
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.directory.DirectoryApi
import lib.common.data.directory.entity.ProductStore
import lib.common.data.directory.entity.ProductStoreRequest

/**
 * The products that the agent's own shop lists in the directory (realm "agent", type "store", the
 * agent's id): listing, adding, renaming and deleting them.
 */
open class ShopProducts(private val directoryApi: DirectoryApi, private val users: UserPreferenceDataRepository) : BaseViewModel() {

    /**
     * Read again on every request, so a change of the stored user takes effect on the next call;
     * with no user or agent id stored it falls back to an empty string.
     */
    private val shopId: String get() = users.user?.agentId.orEmpty()

    protected fun products(): LiveData<Resource<List<ProductStore>>> = load(directoryApi.getProductStore(REALM, TYPE, shopId).map { it.body()!! })

    protected fun add(name: String): LiveData<Resource<Unit>> = load(directoryApi.postProductStore(ProductStoreRequest(REALM, TYPE, shopId, name)).map { Unit })

    protected fun rename(id: Int, name: String): LiveData<Resource<Unit>> =
        load(directoryApi.updateProductStore(ProductStoreRequest(REALM, TYPE, shopId, name, id)).map { Unit })

    /**
     * Deletes by name, while rename goes by id.
     */
    protected fun delete(name: String): LiveData<Resource<Unit>> = load(directoryApi.deleteProductStore(REALM, TYPE, shopId, name).map { Unit })

    private fun <T> load(observable: io.reactivex.rxjava3.core.Observable<T>) =
        (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()

    companion object {
        const val REALM = "agent"
        const val TYPE = "store"
    }
}

/**
 * Whether the agent's shop already lists products in the directory.
 */
class DirectoryViewModel(directoryApi: DirectoryApi, users: UserPreferenceDataRepository) : ShopProducts(directoryApi, users) {
    /**
     * Built once, on first read, so the product request starts only when a screen first reads
     * state; a Success with an empty list gives false, and one with any products gives true.
     */
    val state: LiveData<Resource<Boolean>> by lazy { androidx.lifecycle.Transformations.map(products()) { it.map { list -> list.isNotEmpty() } } }
}

class ProductViewModel(directoryApi: DirectoryApi, users: UserPreferenceDataRepository) : ShopProducts(directoryApi, users) {
    fun getProducts() = products()
}

class StoreProductViewModel(directoryApi: DirectoryApi, users: UserPreferenceDataRepository) : ShopProducts(directoryApi, users) {
    fun addProduct(name: String) = add(name)

    fun editProduct(id: Int, name: String) = rename(id, name)

    fun deleteProduct(name: String) = delete(name)
}

/**
 * A Loading keeps its message and flag and maps its data only when there is some; a Failure keeps
 * only its error.
 */
private fun <T, R> Resource<T>.map(transform: (T) -> R): Resource<R> = when (this) {
    is Resource.Loading -> Resource.Loading(message, data?.let(transform), isLoading)
    is Resource.Success -> Resource.Success(transform(data))
    is Resource.Failure -> Resource.Failure(error)
}
