/*
 * Declares Retrofit calls on v1/fazzcard: a GET inquiry, and a POST that submits a token body.
 */
package com.ixrozo.data.cashout.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.cashout.model.CheckInquiryResponse
import shared.data.entity.cashout.model.TokenSubmitBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CashoutApi {
	/**
	 * Both parameters default to null, and Retrofit leaves a null query value out of the URL, so
	 * callers can send token, qr or both.
	 */
	@GET("v1/fazzcard")
	fun checkInquiry(
		@Query("token") token: String? = null,
		@Query("qr") qr: String? = null
	): Observable<Response<CheckInquiryResponse>>

	@POST("v1/fazzcard")
	fun submitToken(
		@Body body: TokenSubmitBody
	): Observable<Response<Unit>>
}
