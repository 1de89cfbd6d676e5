/*
 * Declares Retrofit endpoints for obtaining a token and signing out. Each returns an Observable
 * that emits the whole Response.
 */
package com.ixrozo.data.auth.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.auth.model.TokenRequest
import shared.data.entity.auth.model.TokenResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {

	@POST("v1/token")
	fun auth(@Body body: TokenRequest): Observable<Response<TokenResponse>>

	@GET("v1/signout")
	fun signout(): Observable<Response<Unit>>

	/**
	 * Same v1/token endpoint as auth, but returned as a Call so it can run outside an Rx chain.
	 */
	@POST("v1/token")
	fun refreshToken(@Body body: TokenRequest): Call<TokenResponse>
}
