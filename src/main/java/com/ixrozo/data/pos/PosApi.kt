/*
 * Declares Retrofit calls under v1/pos for items, stock and orders. Each returns an Observable of
 * the parsed body, Unit where the body is not read, or the raw ResponseBody for the PDF. Stock
 * records are listed and added under a product id but changed, deleted and converted by their own
 * stock id. A sale is sent as an OrderRequest of lines, and the id in OrderResult then addresses
 * getOrder, getReceipt and getReceiptPdf.
 */
package com.ixrozo.data.pos

import app.core.main.pos.domain.model.PosItemPagination
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import shared.common.app.pos.data.entity.PosItemOption

/**
 * The point of sale's back end: the item catalogue, its stock records and the sales made from the
 * cart.
 */
interface PosApi {

    @GET("v1/pos/units")
    fun getUnits(): Observable<List<PosItemOption>>

    @GET("v1/pos/items")
    fun getItems(@Query("search") search: String, @Query("page") page: Int): Observable<PosItemPagination>

    @GET("v1/pos/items/names")
    fun getNames(@Query("search") search: String): Observable<List<String>>

    /**
     * inCatalog goes out as "true" or "false" in the query string.
     */
    @GET("v1/pos/barcodes/{code}")
    fun findBarcode(@Path("code") code: String, @Query("inCatalog") inCatalog: Boolean): Observable<PosItemPagination.Item>

    @POST("v1/pos/items")
    fun createItem(@Body item: ItemRequest): Observable<PosItemPagination.Item>

    @PUT("v1/pos/items/{id}")
    fun updateItem(@Path("id") id: Int, @Body item: ItemRequest): Observable<PosItemPagination.Item>

    @DELETE("v1/pos/items/{id}")
    fun deleteItem(@Path("id") id: Int): Observable<Unit>

    @GET("v1/pos/products/{id}/stocks")
    fun getStocks(@Path("id") productId: Int, @Query("page") page: Int): Observable<StockList>

    @POST("v1/pos/products/{id}/stocks")
    fun addStock(@Path("id") productId: Int, @Body stock: StockRequest): Observable<Unit>

    @PUT("v1/pos/stocks/{id}")
    fun updateStock(@Path("id") stockId: Int, @Body stock: StockRequest): Observable<Unit>

    @DELETE("v1/pos/stocks/{id}")
    fun deleteStock(@Path("id") stockId: Int): Observable<Unit>

    /**
     * The body is a JSON object built from the map, with whole-number values.
     */
    @PUT("v1/pos/products/{id}/minimumStock")
    fun updateMinimumStock(@Path("id") productId: Int, @Body body: Map<String, Int>): Observable<Unit>

    /**
     * The bundle read here is the same type that convert posts back to the same stock id.
     */
    @GET("v1/pos/stocks/{id}/convert")
    fun getConvertBundle(@Path("id") stockId: Int): Observable<base.common.app.pos.convert.model.ConvertBundle>

    @POST("v1/pos/stocks/{id}/convert")
    fun convert(@Path("id") stockId: Int, @Body bundle: base.common.app.pos.convert.model.ConvertBundle): Observable<Unit>

    @POST("v1/pos/orders")
    fun createOrder(@Body order: OrderRequest): Observable<OrderResult>

    @GET("v1/pos/orders/{id}")
    fun getOrder(@Path("id") id: Int): Observable<app.module.pos.order.domain.model.OrderDetail>

    @GET("v1/pos/orders/{id}/receipt")
    fun getReceipt(@Path("id") id: Int): Observable<Receipt>

    /**
     * The body is not parsed; the subscriber reads the PDF's bytes from the stream and must close
     * it.
     */
    @GET("v1/pos/orders/{id}/pdf")
    fun getReceiptPdf(@Path("id") id: Int): Observable<ResponseBody>

    /**
     * This class is sent both when creating and when updating an item, so every field is given
     * each time.
     */
    class ItemRequest(
        val name: String, val price: Double, val costPrice: Double, val code: String, val stock: Int,
        val minimumStock: Int, val unitId: Int
    )

    class StockRequest(val price: Double, val quantity: Int, val unitId: Int)

    class StockList(
        val name: String = "", val totalStock: Int = 0, val unit: String = "", val minStock: Int = 0,
        val stockQty: Double = 0.0, val qtyPurchase: Int = 0, val price: Double = 0.0, val stocks: List<Stock> = emptyList()
    ) {
        // Each record's own id is the stock id that updateStock, deleteStock and the convert calls
        // take.
        class Stock(val id: Int = 0, val createdAt: String = "", val qty: Double = 0.0, val price: Double = 0.0, val unitId: Int = 0)
    }

    class OrderLine(val productId: Int, val name: String, val price: Double, val priceBase: Double, val quantity: Int)

    class OrderRequest(val items: List<OrderLine>)

    class OrderResult(val id: Int = 0)

    class Receipt(val text: String = "")
}
