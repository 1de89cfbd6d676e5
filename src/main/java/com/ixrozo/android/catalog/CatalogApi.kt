/*
 * Retrofit declarations for multipart uploads that return RxJava observables of bodiless
 * responses. postUpload sends one file part with an optional Authorization header, and
 * uploadPhotos sends a list of parts under a path id.
 */
package com.ixrozo.android.catalog

import io.reactivex.rxjava3.core.Observable
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import okhttp3.MultipartBody

interface CatalogApi {

    @Multipart
    @POST("v1/upload")
    fun postUpload(
        @Part file: MultipartBody.Part,
        @Header("Authorization") token: String?
    ): Observable<Response<Unit>>

    /** The online shop's photos, sent for the upload that its page opened. */
    @Multipart
    @POST("v1/warung/{tempId}/photos")
    fun uploadPhotos(@Path("tempId") tempId: String, @Part photos: List<MultipartBody.Part>): Observable<Response<Unit>>
}
