/*
 * Declares Retrofit calls under v1/me; each returns an Observable that emits the parsed response
 * body, with Unit where the body is not read. Transactions are addressed by an int id, orders by
 * their order id under transactions/orders, and operator plans by operator and plan codes. The
 * nested classes are the request and response bodies. RecordRequest is sent by createRecord,
 * updateRecord and updateOrderRecord alike, and createRecord answers with DebtApi.Created.
 */
package com.ixrozo.data.pos

import app.modules.pos.ppob.price.model.OperatorPriceList
import com.ixrozo.android.recharge.model.ProductCategory
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The cashier's records of sales and expenses, the PPOB products, and the selling prices the agent
 * sets.
 */
interface CashierApi {

    /**
     * This call takes the order id as a string, while the other order calls take an int; both fill
     * the same path segment.
     */
    @GET("v1/me/transactions/orders/{orderId}")
    fun getOrderRecord(@Path("orderId") orderId: String, @Query("type") type: String): Observable<OrderRecord>

    @PUT("v1/me/transactions/orders/{orderId}")
    fun updateOrderRecord(@Path("orderId") orderId: Int, @Body record: RecordRequest): Observable<Unit>

    @GET("v1/me/operators/{operatorCode}/plans/{planCode}/price")
    fun getOperatorPlan(@Path("operatorCode") operatorCode: String, @Path("planCode") planCode: String): Observable<OperatorPlan>

    /**
     * The map's keys become the JSON body's field names, and its Long values are sent as whole
     * numbers.
     */
    @PUT("v1/me/operators/{operatorCode}/plans/{planCode}/price")
    fun updateOperatorPlan(@Path("operatorCode") operatorCode: String, @Path("planCode") planCode: String, @Body body: Map<String, Long>): Observable<Unit>

    @GET("v1/me/ppob/products")
    fun getPpobProducts(): Observable<List<ProductCategory>>

    @GET("v1/me/ppob/{kind}/{operatorCode}/prices")
    fun getOperatorPrices(@Path("kind") kind: String, @Path("operatorCode") operatorCode: String): Observable<OperatorPriceList>

    /**
     * Every query parameter is always sent; an empty string goes out as an empty value rather than
     * being left off.
     */
    @GET("v1/me/transactions")
    fun getRecords(
        @Query("page") page: Int, @Query("search") search: String, @Query("filter") filter: String,
        @Query("payment_status") payStatus: String, @Query("start_date") start: String, @Query("end_date") end: String
    ): Observable<lib.core.app.cashier.data.model.CashierReport>

    @POST("v1/me/transactions")
    fun createRecord(@Body record: RecordRequest): Observable<DebtApi.Created>

    @PUT("v1/me/transactions/{id}")
    fun updateRecord(@Path("id") id: Int, @Body record: RecordRequest): Observable<Unit>

    @DELETE("v1/me/transactions/{id}")
    fun deleteRecord(@Path("id") id: Int): Observable<Unit>

    @GET("v1/me/transactions/{id}")
    fun getRecord(@Path("id") id: Int): Observable<lib.common.pos.cashier.model.entity.DebtDetail>

    @PUT("v1/me/transactions/{id}/status")
    fun updateStatus(@Path("id") id: Int, @Body body: Map<String, String>): Observable<Unit>

    @GET("v1/me/transactions/orders/{orderId}/detail")
    fun getOrderDetail(@Path("orderId") orderId: Int): Observable<app.lib.main.cashier.data.model.OrderDetail>

    @PUT("v1/me/transactions/orders/{orderId}/status")
    fun updateOrderStatus(@Path("orderId") orderId: Int, @Body body: Map<String, String>): Observable<Unit>

    /**
     * All parameters have defaults, so the class also has a no-argument constructor.
     */
    class OrderRecord(val price: Double = 0.0, val label: String = "")

    class RecordRequest(
        val note: String, val amount: Double, val expense: Double, val category: String, val debtorId: Int,
        val date: String, val type: String, val paymentStatus: String
    )

    class OperatorPlan(val price: Double = 0.0, val description: String = "")
}
