/*
 * Declares one Retrofit GET that fetches a printable invoice for an order, passing total and
 * timezone as query strings.
 */
package com.ixrozo.data.order.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.InvoiceResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PrintInvoiceApi {

	@GET("v2/invoice/{orderId}/print")
	fun fetchOrderInvoice(
		@Path("orderId") orderId: String,
		@Query("total") total: String,
		@Query("timezone") timezone: String
	): Observable<Response<InvoiceResponse>>
}
