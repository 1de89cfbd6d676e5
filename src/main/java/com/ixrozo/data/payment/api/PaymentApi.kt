/*
 * Declares the Retrofit endpoints for one payment channel: fetching an SDK token, sending an OTP
 * request as a JSON body, and listing or deleting stored credentials. Each call yields the raw
 * Response, so callers check the HTTP status themselves.
 */
package com.ixrozo.data.payment.api

import com.ixrozo.data.payment.api.model.OtpRequest
import com.ixrozo.data.payment.api.model.SdkToken
import com.ixrozo.data.payment.api.model.XcoCredentialList

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PaymentApi {

    @GET("bca/oneklik/token")
    fun getSdkToken(): Observable<Response<SdkToken>>

    @POST("bca/oneklik/otp")
    fun requestOtp(@Body otpRequest: OtpRequest): Observable<Response<Unit>>

    @GET("bca/oneklik/credentials")
    fun getXcoList(): Observable<Response<XcoCredentialList>>

    /**
     * xcoId is URL-encoded into one path segment, so a slash in it becomes %2F and does not start
     * a new segment.
     */
    @DELETE("bca/oneklik/credentials/{xcoId}")
    fun deleteXco(@Path("xcoId") xcoId: String): Observable<Response<Unit>>

}
