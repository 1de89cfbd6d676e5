package lib.core.main.pos

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.pos.domain.model.PosItemPagination
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.pos.data.PosCart
import com.ixrozo.android.pos.data.call
import com.ixrozo.android.pos.data.local
import com.ixrozo.android.pos.main.entity.POSItemEntity
import com.ixrozo.data.pos.PosApi
import lib.core.main.pos.feature.model.CartSummary
import shared.common.app.pos.data.entity.PosItemEntity

/**
 * Selling: the cart on the device, the catalogue items and barcodes put into it, and the sale
 * sent from it.
 */
class BluetoothViewModel(private val api: PosApi, private val cart: PosCart) : BaseViewModel() {

    private val cartSummary = MutableLiveData<Resource<CartSummary>>()

    fun getCartSummary(): LiveData<Resource<CartSummary>> = cartSummary.also { refreshCartSummary() }

    fun refreshCartSummary() {
        cartSummary.value = Resource.Success(CartSummary(cart.total(), cart.count()))
    }

    fun getItems(query: String, page: Int): LiveData<Resource<PosItemPagination>> =
        compositeDisposable.call(api.getItems(query, page))

    /**
     * The item of [barcode]: with [inCatalog] the catalogue's own, else one of the product list
     * that the catalogue lacks.
     */
    fun findItemByBarcode(barcode: String, inCatalog: Boolean): LiveData<Resource<PosItemEntity>> =
        compositeDisposable.call(api.findBarcode(barcode, inCatalog)
            .map { PosItemEntity(it.id, it.productId, it.name, 0, it.minimumStock, it.price, it.costPrice, it.code, it.isActive, it.stock, it.unit, it.unitId) })

    fun addToCart(productId: Int, name: String, price: Double, priceBase: Double, hasStock: Boolean, stock: Int): LiveData<Resource<Unit>> =
        local { cart.add(productId, name, price, priceBase, hasStock, stock) }.also { refreshCartSummary() }

    fun cartItems(): LiveData<Resource<List<POSItemEntity>>> = local { cart.items() }

    fun total(): LiveData<Resource<Double>> = local { cart.total() }

    fun updateQuantity(id: Int, quantity: Int): LiveData<Resource<Unit>> = local { cart.setQuantity(id, quantity) }

    fun deleteItem(id: Int): LiveData<Resource<Unit>> = local { cart.delete(id) }

    fun clearCart(): LiveData<Resource<Unit>> = local { cart.clear() }

    /**
     * Sends the sale of [items]; its id comes back.
     */
    fun submitItems(items: List<POSItemEntity>): LiveData<Resource<PosApi.OrderResult>> =
        compositeDisposable.call(api.createOrder(PosApi.OrderRequest(items.map { PosApi.OrderLine(it.productId, it.name, it.price, it.priceBase, it.quantity) })))

    /**
     * Empties the cart once its sale is done with.
     */
    fun checkout(): LiveData<Resource<Unit>> = local { cart.clear() }
}
