/*
 * Declares Retrofit endpoints that return RxJava Observables wrapped in Response, so callers see
 * the HTTP status as well as the body: one fetches a survey by its code, the other fetches
 * locations narrowed by query parameters.
 */
package com.ixrozo.android.form.appeal.api

import com.ixrozo.data.agent.model.LocationResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AppealFormAPI {

    /**
     * The survey body is typed as Any, so callers must parse or cast it themselves.
     */
    @GET("v1/surveys/{fieldSurveyCode}")
    fun getSurvey(
        @Path("fieldSurveyCode") fieldSurveyCode: String
    ): Observable<Response<Any>>

    @GET("v1/locations")
    fun getLocation(
            @Query(value = "whitelist") whitelist: String,
            @Query(value = "blacklist") blacklist: String,
            @Query(value = "province") province: String,
            @Query(value = "city") city: String,
            @Query(value = "district") district: String,
            @Query(value = "village") village: String
    ): Observable<Response<LocationResponse>>

}
