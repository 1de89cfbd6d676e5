/*
 * Declares Retrofit endpoints for a directory service. Each returns an RxJava Observable wrapping
 * the whole Retrofit Response, so callers can check status codes. One GET searches for agents
 * around a coordinate. The others read, create, update and delete product-store entries on
 * "v1/products": reads and deletes are keyed by realm, type and typeId, and writes send a
 * ProductStoreRequest body.
 */
package com.ixrozo.android.directory

import io.reactivex.rxjava3.core.Observable
import lib.common.data.directory.entity.NearbyAgent
import lib.common.data.directory.entity.ProductStore
import lib.common.data.directory.entity.ProductStoreRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface DirectoryApi {

  @GET("v1/search")
  fun getNearbyAgent(
    @Query("realm") realm: String,
    @Query("long") longitudinal: Double,
    @Query("lat") latitudinal: Double,
    @Query("rad") radius: Int,
    @Query("unit") unit: String,
    @Query("products") productIds: List<String>?,
    @Query("size") size: Int,
  ): Observable<Response<List<NearbyAgent>>>

  @GET("v1/products")
  fun getProductStore(
    @Query("realm") realm: String,
    @Query("type") type: String,
    @Query("typeId") typeId: String,
  ): Observable<Response<List<ProductStore>>>

  @POST("v1/products")
  fun postProductStore(@Body request: ProductStoreRequest): Observable<Response<Unit>>

  @PATCH("v1/products")
  fun updateProductStore(@Body request: ProductStoreRequest): Observable<Response<Unit>>

  @DELETE("v1/products")
  fun deleteProductStore(
    @Query("realm") realm: String,
    @Query("type") type: String,
    @Query("typeId") typeId: String,
    @Query("product") product: String,
  ): Observable<Response<Unit>>

}
