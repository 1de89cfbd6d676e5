/*
 * Declares the shop backend's HTTP endpoints as a Retrofit interface: catalogue, cart, coupons,
 * checkout, orders, shipping, saved locations and payment history. Each method returns an RxJava3
 * Observable. Most of them wrap the body in retrofit2 Response, so callers can check the status
 * code before reading the body. updateCart returns Observable<Any>, and the four cart deletes
 * return Observable<Unit> without a Response wrapper. Several methods share one path and differ
 * only in verb, body or query: v1/carts serves the cart read, three POST variants and four DELETE
 * variants. v1/locations likewise serves search, create and update.
 */
package com.ixrozo.android.shop

import com.ixrozo.android.shop.model.CartConfirmRequest
import com.ixrozo.android.shop.model.CartItemNoteRequest
import com.ixrozo.android.shop.model.CartItemNoteResponse
import com.ixrozo.android.shop.model.CartItemRequest
import com.ixrozo.android.shop.model.CartResponse
import com.ixrozo.android.shop.model.CartStatus
import com.ixrozo.android.shop.model.CartUpdateRequest
import com.ixrozo.android.shop.model.CategoryList
import com.ixrozo.android.shop.model.CheckoutRequest
import com.ixrozo.android.shop.model.LocationRequest2
import com.ixrozo.android.shop.model.LocationResponse
import com.ixrozo.android.shop.model.OrderDetail
import com.ixrozo.android.shop.model.OrderList
import com.ixrozo.android.shop.model.PaymentMethodList
import com.ixrozo.android.shop.model.ProductDetail
import com.ixrozo.android.shop.model.ProductList

import io.reactivex.rxjava3.core.Observable

import common.core.data.shop.response.AddressList
import common.core.data.shop.response.AddressValidation
import common.core.data.shop.response.BannerList
import common.core.data.shop.response.CouponList
import common.core.data.shop.response.LocationGeometry
import common.core.data.shop.response.LocationValidation
import common.core.data.shop.response.PaymentCount
import common.core.data.shop.response.PaymentList
import common.core.data.shop.response.ShippingTracking

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ShopApi {

    @GET("v1/categories")
    fun getCategory(): Observable<Response<CategoryList>>

    @GET("v1/banners")
    fun getBanners(): Observable<Response<BannerList>>

    /**
     * The argument named orderBy is sent as the "search" parameter, and the argument named sort is
     * sent as "orderBy". Retrofit leaves out a query parameter whose value is null, so passing
     * null for id, search or sort drops it from the URL, while limit and page are always sent.
     */
    @GET("v1/products")
    fun getProductsVariant(
        @Query("categoryId") id: String?,
        @Query("search") orderBy: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("orderBy") sort: String?
    ): Observable<Response<ProductList>>


    @GET("v1/products/{variantId}")
    fun getProductDetail(
        @Path("variantId") variantId: Int
    ): Observable<Response<ProductDetail>>


    /**
     * This calls the same banners path as getBanners, with an id appended, but the response is
     * read as a ProductList.
     */
    @GET("v1/banners/{bannerId}")
    fun getPromoProducts(
        @Path("bannerId") bannerId: String?
    ): Observable<Response<ProductList>>

    /**
     * addToCart, updateCart and the single-argument updateCartItemNote all POST to v1/carts. The
     * server can only tell them apart by the request body type.
     */
    @POST("v1/carts")
    fun addToCart(
        @Body cartItemRequest: CartItemRequest
    ): Observable<Response<Unit>>

    @POST("v1/carts")
    fun updateCart(
        @Body cartUpdateRequest: CartUpdateRequest
    ): Observable<Any>

    /**
     * All four deletes target v1/carts, and the query parameter picks the scope: one item, several
     * items, one merchant, or, with no parameter, the whole cart.
     */
    @DELETE("v1/carts")
    fun deleteCartProduct(
        @Query("itemId") itemId: Int
    ): Observable<Unit>

    /**
     * Retrofit repeats the parameter once per list element. For example, [3, 7] becomes
     * itemIds=3&itemIds=7, and an empty list sends no itemIds parameter at all, which gives the
     * same URL as deleteAllCart.
     */
    @DELETE("v1/carts")
    fun deleteCartProducts(
        @Query("itemIds") itemIds: List<Int>
    ): Observable<Unit>

    @DELETE("v1/carts")
    fun deleteCartMerchant(
        @Query("merchantId") merchantId: Int
    ): Observable<Unit>

    @DELETE("v1/carts")
    fun deleteAllCart(): Observable<Unit>

    @GET("v1/carts")
    fun getCart(): Observable<Response<CartResponse>>

    @GET("v1/coupons")
    fun getCoupons(): Observable<Response<CouponList>>

    /**
     * The coupon code is placed in the path, and the call is a GET even though it changes the
     * cart.
     */
    @GET("v1/coupons/{code}/apply")
    fun applyCoupon(
        @Path("code") couponId: String
    ): Observable<Response<Unit>>

    @GET("v1/coupons/remove")
    fun removeCoupon(): Observable<Response<Unit>>

    /**
     * This overload addresses one item through cart, merchant and item ids in the path. The other
     * overload below posts a CartItemRequest to the plain cart path instead.
     */
    @POST("v1/carts/{cartId}/merchants/{merchantId}/items/{itemId}")
    fun updateCartItemNote(
        @Path("cartId") cartId: Int,
        @Path("merchantId") merchantId: Int,
        @Path("itemId") itemId: Int,
        @Body cartItemNoteRequest: CartItemNoteRequest
    ): Observable<Response<CartItemNoteResponse>>

    @POST("v1/carts")
    fun updateCartItemNote(
        @Body cartItemRequest: CartItemRequest
    ): Observable<Response<Unit>>


    @POST("v1/checkout")
    fun checkoutPayment(
        @Body checkoutRequest: CheckoutRequest
    ): Observable<Response<OrderDetail>>

    @POST("v1/carts/confirm")
    fun confirmCart(
        @Body cartConfirmRequest: CartConfirmRequest
    ): Observable<Response<OrderDetail>>

    @GET("v1/payments/methods")
    fun getPaymentMethod(): Observable<Response<PaymentMethodList>>

    @GET("v1/orders/{orderId}")
    fun getOrderDetail(
        @Path("orderId") orderId: String
    ): Observable<Response<OrderDetail>>


    /**
     * The status parameter is non-null and is therefore always sent. A null search is omitted.
     */
    @GET("v1/orders")
    fun getOrders(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("search") search: String?,
        @Query("status") status: String
    ): Observable<Response<OrderList>>

    @GET("v1/shippings/{orderId}/track")
    fun getOrderShipping(
        @Path("orderId") orderId: Int
    ): Observable<Response<ShippingTracking>>

    /**
     * The argument named orderId is sent as the "search" text for the location lookup.
     */
    @GET("v1/locations")
    fun getAddress(
        @Query("search") orderId: String?
    ): Observable<Response<AddressList>>

    /**
     * The argument named orderId fills the {phone} path segment. Retrofit rejects a null path
     * value when it builds the request, so the nullable types on this method and on deleteAddress
     * and selectAddress still need a non-null value at runtime.
     */
    @GET("v1/locations/{phone}")
    fun validateAddress(
        @Path("phone") orderId: String?
    ): Observable<Response<AddressValidation>>

    @GET("v1/locations/geometry")
    fun getLocationGeometry(
        @Query("code") code: String?
    ): Observable<Response<LocationGeometry>>

    /**
     * putAddress and postShipping send the same LocationRequest2 body to the same path. The PUT
     * returns nothing, while the POST returns a LocationResponse.
     */
    @PUT("v1/locations")
    fun putAddress(
        @Body addressRequest: LocationRequest2
    ): Observable<Response<Unit>>

    @POST("v1/locations")
    fun postShipping(
        @Body addressRequest: LocationRequest2
    ): Observable<Response<LocationResponse>>

    @DELETE("v1/locations/{locationId}")
    fun deleteAddress(
        @Path("locationId") locationId: String?
    ): Observable<Response<Unit>>

    @PUT("v1/locations/{locationId}/select")
    fun selectAddress(
        @Path("locationId") locationId: String?
    ): Observable<Response<Unit>>

    @GET("v1/checkout/confirm")
    fun checkoutPaymentConfirm(): Observable<Response<Boolean>>


    // Payment History

    @GET("v1/payments")
    fun getPaymentList(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("status") status: String?,
        @Query("paymentTypes") paymentTypes: String
    ): Observable<Response<PaymentList>>

    /**
     * This takes the same status and paymentTypes filters as getPaymentList, without paging, and
     * returns only a count.
     */
    @GET("v1/payments/count")
    fun getPaymentCount(
        @Query("status") status: String?,
        @Query("paymentTypes") paymentTypes: String
    ): Observable<Response<PaymentCount>>

    @GET("v1/sales/first")
    fun getPaymentConfirmDetail(
        @Query("paymentId") paymentId: String?
    ): Observable<Response<OrderDetail>>


    // Location Validator

    @GET("v1/locations/validation")
    fun validateLocation(
        @Query("code") code: String,
        @Query("longitude") longitude: Double,
        @Query("latitude") latitude: Double
    ): Observable<Response<LocationValidation>>


    // Cart Status

    @GET("v1/carts/stats")
    fun getCartStatus(): Observable<Response<CartStatus>>
}
