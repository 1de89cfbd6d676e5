package com.ixrozo.data.product.remote

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import okhttp3.MultipartBody as b0
import okhttp3.RequestBody as f0

interface ProductBNIApi {

    /**
     * The photo part has no name here, so its name travels with the value; subject and type are
     * named parts.
     */
    @Multipart
    @POST("me/v1/lakupandai/bsa/upload")
    fun uploadPhoto(
        @Part photo: b0.Part,
        @Part("subject") subject: f0,
        @Part("type") type: f0
    ): Observable<Response<Unit>>

}
