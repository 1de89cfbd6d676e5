/*
 * Declares one Retrofit GET for banners, filtered by the category query parameter and emitted with
 * the full Response.
 */
package com.ixrozo.data.banner.net

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.banner.model.BannerResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface BannerApi {

	@GET("v2/banners-apps")
	fun getBanner(@Query("category") category: String
	): Observable<Response<BannerResponse>>

}
