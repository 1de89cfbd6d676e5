/*
 * Uploads a photo as a multipart form with text parts for subject and type; the unnamed photo part
 * must be a prebuilt MultipartBody.Part that carries its own name and filename.
 */
package com.ixrozo.data.product.remote

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import okhttp3.MultipartBody
import okhttp3.RequestBody

interface ProductBNIApi {

    @Multipart
    @POST("me/v1/lakupandai/bsa/upload")
    fun uploadPhoto(
        @Part photo: MultipartBody.Part,
        @Part("subject") subject: RequestBody,
        @Part("type") type: RequestBody
    ): Observable<Response<Unit>>

}
