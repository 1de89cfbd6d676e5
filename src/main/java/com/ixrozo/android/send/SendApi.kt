/*
 * Declares the Retrofit endpoints of the Send shipping feature, covering location coverage,
 * shipping forms, payment, orders, cancellation, rates, invoices and reference data. Each call
 * returns an RxJava Observable of a Retrofit Response, so non-2xx HTTP statuses arrive as a
 * Response that callers must check, and only transport or conversion failures reach onError.
 * Nothing runs until a caller subscribes.
 */
package com.ixrozo.android.send

import app.common.data.send.model.AuthInfo
import app.common.data.send.model.CancelReasons
import app.common.data.send.model.CancelRequest
import app.common.data.send.model.Districts
import app.common.data.send.model.DurationRate
import app.common.data.send.model.InvoiceText
import com.ixrozo.android.send.model.OrderDetail
import app.common.data.send.model.Orders
import app.common.data.send.model.PaymentMethods
import app.common.data.send.model.Provinces
import app.common.data.send.model.Regencies
import app.common.data.send.model.StoreAddress
import app.common.data.send.model.Terms
import app.common.data.send.model.Units
import com.ixrozo.android.send.data.FormRequest
import com.ixrozo.android.shop.model.CheckoutRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SendApi {

    @GET("v1/location-coverages/provinces")
    fun getProvince(): Observable<Response<Provinces>>

    /**
     * Regencies and districts are queried by a parent value, so lookups go province, then regency,
     * then district, each using a value picked from the previous result.
     */
    @GET("v1/location-coverages/regencies")
    fun getRegency(@Query("province") province: String): Observable<Response<Regencies>>

    @GET("v1/location-coverages/districts")
    fun getDistrict(@Query("regency") regency: String): Observable<Response<Districts>>

    /**
     * Returns Unit, so the caller can read only the status and headers, not a body.
     */
    @POST("v1/shippings/forms")
    fun postCheckout(@Body data: FormRequest): Observable<Response<Unit>>

    /**
     * Unlike postCheckout, this call returns the created order as an OrderDetail.
     */
    @POST("v1/shippings")
    fun postPay(@Body data: CheckoutRequest): Observable<Response<OrderDetail>>

    @GET("v1/payments/methods")
    fun getPaymentMethod(): Observable<Response<PaymentMethods>>

    @GET("v1/shippings/{orderId}")
    fun getOrderDetail(@Path("orderId") orderId: String): Observable<Response<OrderDetail>>

    /**
     * All three query values are always sent; Retrofit drops a query parameter only when its
     * argument is null, and none of these can be null.
     */
    @GET("v1/shippings")
    fun getOrders(
        @Query("page") page: Int,
        @Query("q") search: String,
        @Query("status") status: String
    ): Observable<Response<Orders>>

    @PUT("v1/shippings/{shippingId}/cancel")
    fun cancelOrder(
        @Path("shippingId") shippingId: String,
        @Body requestBody: CancelRequest
    ): Observable<Response<Unit>>

    /**
     * The rate is computed from the parcel's three dimensions and weight, with units given as ids;
     * the numbers are sent as they are, without conversion.
     */
    @GET("v1/shippings/rates")
    fun getDurationRate(
        @Query("coverageId") coverageId: String,
        @Query("length") length: Double,
        @Query("width") width: Double,
        @Query("height") height: Double,
        @Query("weight") weight: Double,
        @Query("weightUnitId") weightUnitId: Int,
        @Query("volumeUnitId") volumeUnitId: Int
    ): Observable<Response<DurationRate>>

    /**
     * The path id is an Int here, while getOrderDetail and cancelOrder take the shipping id as a
     * String.
     */
    @GET("v1/shippings/{shippingId}/invoices")
    fun getInvoiceText(@Path("shippingId") shippingId: Int): Observable<Response<InvoiceText>>

    @GET("v1/authorization")
    fun getAuth(): Observable<Response<AuthInfo>>

    @GET("v1/units")
    fun getUnits(): Observable<Response<Units>>

    @GET("v1/terms")
    fun getTerms(): Observable<Response<Terms>>

    @GET("v1/cancellations/reasons")
    fun getCancelReason(): Observable<Response<CancelReasons>>

    @GET("v1/stores")
    fun getAddress(): Observable<Response<StoreAddress>>
}
