/*
 * Describes read-only product catalogue lookups as a Retrofit interface, walking down from
 * categories to types, operators and plans, where each deeper call repeats the parent codes as
 * path segments. Product status and version lookups sit beside them. Every method returns an
 * Observable of the raw Response, so a non-2xx status arrives as a value the caller must inspect
 * rather than as an error.
 */
package com.ixrozo.data.product.remote

import com.ixrozo.data.product.remote.model.Category
import com.ixrozo.data.product.remote.model.Operator
import com.ixrozo.data.product.remote.model.Plan
import com.ixrozo.data.product.remote.model.ProductType
import app.core.data.product.status.ProductStatus
import app.core.data.recharge.entity.remote.ProductVersion

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ProductApi {

    @GET("v1/me/categories")
    fun getCategories(): Observable<Response<List<Category>>>

    @GET("v1/me/categories/{category_code}/types/{type_code}")
    fun getType(
        @Path("category_code") categoryCode: String,
        @Path("type_code") typeCode: String
    ): Observable<Response<ProductType>>

    @GET("v1/me/categories/{category_code}/types/{type_code}/operators")
    fun getOperators(
        @Path("category_code") categoryCode: String,
        @Path("type_code") typeCode: String
    ): Observable<Response<List<Operator>>>

    @GET("v1/me/categories/{category_code}/types/{type_code}/operators/{operator_code}")
    fun getOperator(
        @Path("category_code") categoryCode: String,
        @Path("type_code") typeCode: String,
        @Path("operator_code") operatorCode: String
    ): Observable<Response<Operator>>

    /**
     * A plan is addressed under its category, type and operator, so callers need all three parent
     * codes before they can fetch a single plan.
     */
    @GET("v1/me/categories/{category_code}/types/{type_code}/operators/{operator_code}/plans/{plan_code}")
    fun getPlan(
        @Path("category_code") categoryCode: String,
        @Path("type_code") typeCode: String,
        @Path("operator_code") operatorCode: String,
        @Path("plan_code") planCode: String
    ): Observable<Response<Plan>>

    /**
     * The body is untyped, so callers must interpret its structure themselves.
     */
    @GET("v1/me")
    fun getProducts(): Observable<Response<Any>>

    @GET("v1/products/status")
    fun getProductStatus(): Observable<Response<List<ProductStatus>>>

    /**
     * This overload narrows the status list to one type code.
     */
    @GET("v1/products/status/{type_code}")
    fun getProductStatus(@Path("type_code") productTypeCode: String): Observable<Response<List<ProductStatus>>>

    @GET("v1/products/version")
    fun getProductVersion(): Observable<Response<ProductVersion>>

}
