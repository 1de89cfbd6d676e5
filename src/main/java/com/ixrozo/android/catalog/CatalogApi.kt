package com.ixrozo.android.catalog

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import s.b0

interface CatalogApi {

    /**
     * The Authorization header is left out of the request when token is null, and the file goes as
     * a single multipart part.
     */
    @Multipart
    @POST("v1/upload")
    fun postUpload(
        @Part file: b0.c,
        @Header("Authorization") token: String?
    ): Observable<Response<Unit>>

}
