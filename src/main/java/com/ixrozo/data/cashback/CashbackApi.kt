/*
 * Declares Retrofit GETs for cashback entries and their summary. Both are filtered by status and a
 * fromDate–toDate range.
 */
package com.ixrozo.data.cashback

import com.ixrozo.data.cashback.model.CashbackItem
import com.ixrozo.data.cashback.model.CashbackSummary
import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface CashbackApi {
	/**
	 * Paged counterpart of the summary query below: it takes the same status and date parameters,
	 * plus page.
	 */
	@GET("v1/cashbacks")
	fun getCashbackMutation(
		@Query("status") status: String,
		@Query("fromDate") startDate: String,
		@Query("toDate") endDate: String,
		@Query("page") page: Int
	): Observable<Response<List<CashbackItem>>>

	@GET("v1/cashbacks/sum")
	fun getCashbackMutationSummary(
		@Query("status") status: String,
		@Query("fromDate") startDate: String,
		@Query("toDate") endDate: String
	): Observable<Response<CashbackSummary>>

}
