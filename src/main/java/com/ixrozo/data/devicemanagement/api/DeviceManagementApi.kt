/*
 * Declares Retrofit calls over v2/users/sessions that list sessions, delete one by id, or delete
 * the others. Each one emits a DeviceSessionResponse.
 */
package com.ixrozo.data.devicemanagement.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.devicemanagement.model.DeviceSessionResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface DeviceManagementApi {

	@GET("v2/users/sessions/")
	fun getListSession(
	): Observable<Response<DeviceSessionResponse>>

	@DELETE("v2/users/sessions/{sessionId}")
	fun deleteSession(
		@Path("sessionId") sessionId: String
	): Observable<Response<DeviceSessionResponse>>

	/**
	 * Has no path segment, unlike deleteSession, so the DELETE targets the collection itself.
	 */
	@DELETE("v2/users/sessions/")
	fun deleteOtherSessions(
	): Observable<Response<DeviceSessionResponse>>
}
