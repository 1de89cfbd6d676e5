/*
 * Form-encoded wallet calls: one creates a top-up order for an amount given as a String, and the
 * other looks up a wallet owner's full name by phone and clientId and returns an untyped body.
 */
package com.ixrozo.data.wallet.api

import io.reactivex.rxjava3.core.Observable

import shared.data.entity.order.model.OrderResponse

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WalletApi {

    @FormUrlEncoded
    @POST("api/v1/wallet/topup")
    fun makeTopUpOrder(@Field("amount") amount: String): Observable<Response<OrderResponse>>

    @FormUrlEncoded
    @POST("api/v1/user/full-name-check")
    fun getWalletOwner(
        @Field("phone") phone: String,
        @Field("clientId") clientId: String
    ): Observable<Response<Any>>

}
