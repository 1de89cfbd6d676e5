/*
 * Declares a Retrofit GET to v2/ping that emits a TimestampResponse.
 */
package com.ixrozo.data.order.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.TimestampResponse
import retrofit2.Response
import retrofit2.http.GET

interface TimestampApi {
	@GET("v2/ping")
	fun fetchTimestamp(): Observable<Response<TimestampResponse>>
}
