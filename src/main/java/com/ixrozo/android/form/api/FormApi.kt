/*
 * Retrofit endpoint that loads a field selection from a URL the caller supplies, sending the
 * filter entries as already-encoded query parameters.
 */
package com.ixrozo.android.form.api

import io.reactivex.rxjava3.core.Observable
import app.feature.core.form.data.FieldSelection
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface FormApi {

    @GET
    fun getFieldListSelection(
        @Url url: String,
        @QueryMap(encoded = true) filter: Map<String, String?>
    ): Observable<Response<FieldSelection>>

}
