package com.ixrozo.android.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.android.shop.data.ShopPayment
import com.ixrozo.android.shop.entity.ShopCart
import com.ixrozo.android.shop.entity.ShopCartItem
import com.ixrozo.android.shop.entity.ShopCartProduct
import com.ixrozo.android.shop.model.Address
import com.ixrozo.android.shop.model.CartConfirmRequest
import com.ixrozo.android.shop.model.CartItemNoteRequest
import com.ixrozo.android.shop.model.CartItemRequest
import com.ixrozo.android.shop.model.CartLineUpdate
import com.ixrozo.android.shop.model.CartResponse
import com.ixrozo.android.shop.model.CartStatus
import com.ixrozo.android.shop.model.CartUpdateRequest
import com.ixrozo.android.shop.model.CheckoutRequest
import com.ixrozo.android.shop.model.Coupon
import com.ixrozo.android.shop.model.DeliveryTracking
import com.ixrozo.android.shop.model.LocationRequest2
import com.ixrozo.android.shop.model.OrderDetail
import com.ixrozo.android.shop.model.PaymentDetail
import com.ixrozo.android.shop.model.ProductDetail
import com.ixrozo.android.shop.model.ProductItem
import com.ixrozo.android.shop.model.ShopCheckout
import com.ixrozo.android.shop.model.ShopPaymentData
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import retrofit2.Response
import com.ixrozo.android.shop.model.ShopCart as SellerCart

/**
 * The wholesale shop: its catalogue, the cart, delivery addresses, checkout and payments, through
 * [api]. Each call answers as a LiveData that says Loading (true, then false) and then its result.
 */
class ShopViewModel(
    private val api: ShopApi,
    private val agentApi: AgentAPI,
    private val forms: VerificationFormRepository
) : BaseViewModel() {

    /** The shop serves the agent's active delivery address; its id names the shop. */
    class ShopInfo(val shopId: String)

    private var addresses: List<Address> = emptyList()

    private fun <T> call(observable: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()

    private fun <T> Observable<Response<T>>.body(): Observable<T> = map { it.body()!! }

    // The shop and its catalogue

    fun fetchShopList(): LiveData<Resource<List<Address>>> = call(api.getAddress(null).body().map { it.items.also { list -> addresses = list } })

    fun fetchShopInfo(): LiveData<Resource<ShopInfo>> = call(Observable.fromCallable {
        ShopInfo((addresses.find { it.isActive } ?: throw NotFoundError("Alamat pengiriman belum diatur")).id.toString())
    })

    fun selectShop(shopId: String): LiveData<Resource<Unit>> = call(api.selectAddress(shopId).map { })

    fun categories() = call(api.getCategory().body().map { it.items })

    fun banners() = call(api.getBanners().body().map { it.items })

    fun loadProducts(categoryId: String, query: String, limit: Int, page: Int): LiveData<Resource<List<ProductItem>>> =
        call(api.getProductsVariant(categoryId.ifEmpty { null }, query.ifEmpty { null }, limit, page, null).body().map { it.items })

    fun getBannerProducts(bannerId: String): LiveData<Resource<List<ProductItem>>> =
        call(api.getPromoProducts(bannerId).body().map { it.items })

    fun productDetail(variantId: Int): LiveData<Resource<ProductDetail>> = call(api.getProductDetail(variantId).body())

    /** Puts one of [product] in the cart. */
    fun addOrBuy(product: ProductDetail): LiveData<Resource<Unit>> = call(api.addToCart(CartItemRequest(product.id, 1)).map { })

    fun cartSummary(): LiveData<Resource<CartStatus>> = call(api.getCartStatus().body())

    val cartSummary: LiveData<Resource<CartStatus>> get() = cartSummary()

    // The cart

    /** A fresh load of the cart at every read. */
    val cartState: LiveData<Resource<ShopCart>> get() = call(api.getCart().body().map { ShopCart.of(it) })

    val removeProducts: PublishSubject<List<Int>> = PublishSubject.create()

    val removeMerchant: PublishSubject<Int> = PublishSubject.create()

    /** What removing products ([removeProducts]) came to. */
    val loadState = MutableLiveData<Resource<Unit>>()

    /** What removing a merchant's products ([removeMerchant]) came to. */
    val reloadState = MutableLiveData<Resource<Unit>>()

    val updateState = MutableLiveData<Resource<Unit>>()

    val checkoutResult = MutableLiveData<Resource<OrderDetail>>()

    init {
        compositeDisposable.add(removeProducts.concatMap { ids ->
            api.deleteCartProducts(ids).compose(IoThreadScheduler()).map { Resource.Success(Unit) as Resource<Unit> }
                .onErrorReturn { Resource.Failure(it) }
        }.subscribe { loadState.value = it })
        compositeDisposable.add(removeMerchant.concatMap { id ->
            api.deleteCartMerchant(id).compose(IoThreadScheduler()).map { Resource.Success(Unit) as Resource<Unit> }
                .onErrorReturn { Resource.Failure(it) }
        }.subscribe { reloadState.value = it })
    }

    /** Sends the picked lines on to shipping, at every read. */
    val checkout: LiveData<Resource<OrderDetail>>
        get() = call(api.getCart().body().flatMap { cart ->
            api.confirmCart(CartConfirmRequest(cart.merchants.flatMap { it.products }.filter { it.isSelected }.map { it.id })).body()
        })

    /** Keeps the quantities and picks of [items] on the server. */
    fun updateCart(items: List<ShopCartItem>): LiveData<Resource<Any>> = call(api.updateCart(CartUpdateRequest(
        items.flatMap { it.products }.map { CartLineUpdate(it.id, it.quantity, it.isChecked) }
    )))

    /** Prices the cart [cartId] anew for the active address. */
    fun updateCart(cartId: Int): LiveData<Resource<Any>> = call(api.updateCart(CartUpdateRequest(emptyList())))

    fun updateCartAddress(cartId: Int) = updateCart(cartId)

    fun updateProductNote(product: ShopCartProduct): LiveData<Resource<ShopCart>> = call(
        api.updateCartItemNote(product.cartId, product.merchantId, product.id, CartItemNoteRequest(product.note)).body()
            .flatMap { api.getCart().body() }.map { ShopCart.of(it) }
    )

    /** The cart as the shipping confirmation shows it: by seller. */
    fun cartState(): LiveData<Resource<SellerCart>> = call(api.getCart().body().map { SellerCart.of(it) })

    fun getCart(): LiveData<Resource<CartResponse>> = call(api.getCart().body())

    val shopCart: LiveData<Resource<CartResponse>> get() = getCart()

    // Delivery addresses

    /** The agent's addresses; the active one is the delivery address. */
    fun fetchCartItems(): LiveData<Resource<List<Address>>> = call(api.getAddress(null).body().map { it.items.also { list -> addresses = list } })

    /** Whether the agent has yet to give a receiver of its own, rather than pick from its address book. */
    fun requiresRecipient(): Boolean = addresses.isEmpty()

    fun searchAddresses(query: String): LiveData<Resource<List<Address>>> = call(api.getAddress(query.ifEmpty { null }).body().map { it.items })

    fun getAddresses(): LiveData<Resource<List<Address>>> = searchAddresses("")

    fun loadAddresses() = getAddresses()

    /** The address of the agent whose phone is [phone]. */
    fun getAddress(phone: String): LiveData<Resource<Address>> =
        call(api.validateAddress(phone).body().map { it.address ?: throw NotFoundError("Agen tidak ditemukan") })

    fun setActiveAddress(id: String): LiveData<Resource<Unit>> = call(api.selectAddress(id).map { })

    fun deleteAddress(id: String): LiveData<Resource<Unit>> = call(api.deleteAddress(id).map { })

    /** Adds the address of the agent whose phone is [phone] to the address book. */
    fun addAddress(phone: String): LiveData<Resource<String>> = call(api.postShipping(LocationRequest2(phone = phone)).body().map { it.id })

    /** Saves a receiver at the area [locationCode]; answers the address's id. */
    fun createAddress(name: String, phone: String, locationCode: String): LiveData<Resource<String>> =
        call(api.postShipping(LocationRequest2(name, phone, locationCode)).body().map { it.id })

    /** The groups of the address form [code], opened to be filled. */
    fun fetchRecipients(code: String): LiveData<Resource<List<com.ixrozo.data.agent.model.VerificationForm.Group>>> =
        call(agentApi.getSurvey(code).body().map { form -> form.groups.also { forms.open(code, form) } })

    /** The address given in the address form: its area's code from the server, the receiver and the lines. */
    fun fetchLocation(): LiveData<Resource<Location>> = call(location())

    private fun location(): Observable<Location> {
        val answers = forms.form.groups.flatMap { it.fields }.associate { it.label to forms.answers[it.id].orEmpty() }
        val area = answers[AREA].orEmpty()
        return api.getLocationGeometry(area).body().map { geometry ->
            Location(geometry.code, answers[RECEIVER_NAME], answers[RECEIVER_PHONE], answers[NOTE],
                listOf(answers[STREET].orEmpty(), area).filter { it.isNotEmpty() })
        }
    }

    class Location(
        val location_code: String?, val receiver_name: String?, val receiver_phone: String?, val note: String?,
        val addressLines: List<String>
    )

    // Payment

    fun fetchPaymentData(): LiveData<Resource<ShopPaymentData>> = call(
        api.getPaymentMethod().body().zipWith(api.getCart().body()) { methods, cart -> ShopPaymentData.of(methods, cart) }
    )

    /** Whether the cart can be paid by [method] now; when it can, it is checked out with it. */
    fun validatePayment(method: String, optionCode: String): LiveData<Resource<Pair<Boolean, ShopCheckout?>>> = call(
        api.checkoutPaymentConfirm().body().flatMap { available ->
            if (!available) Observable.just(false to null)
            else api.checkoutPayment(CheckoutRequest(method, optionCode)).body().map { true to ShopCheckout.of(it) }
        }
    )

    fun checkout(method: String, optionCode: String, vaCode: String?): LiveData<Resource<ShopCheckout>> =
        call(api.checkoutPayment(CheckoutRequest(method, optionCode, vaCode)).body().map { ShopCheckout.of(it) })

    fun coupons(): LiveData<Resource<List<Coupon>>> = call(api.getCoupons().body().map { it.items })

    fun redeemCoupon(code: String): LiveData<Resource<Unit>> = call(api.applyCoupon(code).map { })

    fun removeCoupon(): LiveData<Resource<Unit>> = call(api.removeCoupon().map { })

    fun getPayments(page: Int): LiveData<Resource<List<ShopPayment>>> =
        call(api.getPaymentList(10, page, null, "virtual_account,bank_transfer").body().map { it.items })

    /** The payment [paymentId] and what it pays for. */
    fun getPaymentDetail(paymentId: String): LiveData<Resource<PaymentDetail>> =
        call(api.getPaymentConfirmDetail(paymentId).body().map { PaymentDetail.of(it) })

    fun order(paymentId: String) = getPaymentDetail(paymentId)

    // Orders

    fun getOrders(page: Int): LiveData<Resource<List<OrderDetail>>> = call(api.getOrders(10, page, null, "").body().map { it.items })

    fun getOrderDetail(orderId: String): LiveData<Resource<Pair<OrderDetail, DeliveryTracking>>> = call(
        api.getOrderDetail(orderId).body().flatMap { order ->
            api.getOrderShipping(order.id).body().map { order to it.tracking }
        }
    )

    /** Where the order [orderId]'s PDF is downloaded from, and its file's name. */
    fun getOrderPdf(orderId: String): LiveData<Resource<Pair<String, String>>> =
        MutableLiveData(Resource.Success("${lib.core.data.config.ApiConfig().baseUrl}v1/orders/$orderId/pdf" to "pesanan-grosir-$orderId.pdf"))

    /** Saves the receiver given in the address form, with its lines and [note] (else the form's landmark), as the agent's first delivery address. */
    fun submitOnboarding(note: String): LiveData<Resource<String>> = call(location().flatMap {
        api.postShipping(LocationRequest2(it.receiver_name, it.receiver_phone, it.location_code,
            fullAddress = it.addressLines.joinToString(", "), note = note.ifEmpty { it.note })).body()
    }.map { it.id })

    private companion object {
        // The address form's fields, by label
        const val RECEIVER_NAME = "Nama Penerima"
        const val RECEIVER_PHONE = "Nomor HP Penerima"
        const val AREA = "Kecamatan"
        const val STREET = "Alamat Lengkap"
        const val NOTE = "Patokan"
    }
}
