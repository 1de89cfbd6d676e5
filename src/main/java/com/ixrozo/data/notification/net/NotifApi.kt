/*
 * Declares one Retrofit GET for support tickets, with sort_order=desc fixed in the path string.
 */
package com.ixrozo.data.notification.net

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.notification.model.TicketListResponse
import retrofit2.Response
import retrofit2.http.GET

interface NotifApi {

	@GET("v2/selfhelp/tickets?sort_order=desc")
	fun getTicketList(
	): Observable<Response<TicketListResponse>>

}
