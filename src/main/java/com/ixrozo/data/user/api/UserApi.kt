/*
 * Groups the user account endpoints: profile and email changes, password and PIN checks, password
 * reset, phone format lookup and a login flow. Several calls take a verification id from an
 * earlier step, such as phoneVerificationId for password reset, password change and PIN creation.
 * Each method returns the raw Response in an Observable, which leaves status handling to the
 * caller.
 */
package com.ixrozo.data.user.api

import io.reactivex.rxjava3.core.Observable

import app.core.data.user.entity.EmailOtpRequest
import app.core.data.user.entity.agent.AgentTypeList
import app.core.data.user.entity.phone.PhoneFormatCheck
import app.core.data.user.entity.profile.ProfileUpdate
import app.core.data.user.entity.password.PasswordVerification
import app.core.data.user.entity.pin.PinVerification

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    /**
     * Each map entry is sent as one form field, so callers can send only the keys they change. A
     * null key or value makes Retrofit throw.
     */
    @PATCH("v2/users/me")
    @FormUrlEncoded
    fun changeProfile(@FieldMap changedProfile: Map<String, String>): Observable<Response<ProfileUpdate>>

    @GET("v3/lookups/agentTypes")
    fun getAgentList(): Observable<Response<AgentTypeList>>

    @FormUrlEncoded
    @POST("v2/users/resetPassword")
    fun resetPassword(@Field("password") newPassword: String, @Field("phoneVerificationId") phoneVerificationId: String): Observable<Response<Unit>>

    /**
     * Takes the same two fields as resetPassword, but in reverse parameter order and via PATCH, so
     * positional arguments must not be copied across between the two.
     */
    @FormUrlEncoded
    @PATCH("v2/users/changePassword")
    fun changePassword(@Field("phoneVerificationId") phoneVerificationId: String, @Field("password") newPassword: String): Observable<Response<Unit>>

    @FormUrlEncoded
    @POST("v2/passwordVerifications")
    fun verifyPassword(@Field("password") password: String): Observable<Response<PasswordVerification>>

    @FormUrlEncoded
    @POST("v2/pinVerifications")
    fun verifyPin(@Field("pin") pin: String): Observable<Response<PinVerification>>

    @FormUrlEncoded
    @PATCH("v3/users/me/createPin")
    fun createPin(
        @Field("phoneVerificationId") phoneVerificationId: String,
        @Field("pin") pin: String
    ): Observable<Response<ProfileUpdate>>

    /**
     * The parameter phoneVerificationId is sent under the form name emailVerificationId, and
     * validationCode is sent as otp.
     */
    @FormUrlEncoded
    @PATCH("v3/users/me/update-email")
    fun changeEmail(
        @Field("email") email: String,
        @Field("emailVerificationId") phoneVerificationId: String,
        @Field("otp") validationCode: Int
    ): Observable<Response<ProfileUpdate>>

    @FormUrlEncoded
    @POST("v2/users/checkPasswordStrength")
    fun checkPasswordStrength(@Field("password") newPassword: String): Observable<Response<Unit>>

    @GET("v3/users/checkValidPhone")
    fun checkPhoneFormat(@Query("phone") phoneNumber: String): Observable<Response<PhoneFormatCheck>>

    /**
     * loginVerificationId may be null, and then Retrofit leaves that field out of the form. The
     * body is untyped, so callers interpret the token result themselves.
     */
    @FormUrlEncoded
    @POST("v3/auth/token")
    fun auth(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("advertisingId") adId: String,
        @Field("loginVerificationId") loginVerificationId: String?,
        @Field("otp") otp: String
        ): Observable<Response<Any>>

    /**
     * Neither confirm nor revoke sends a body; the verification id travels only in the path.
     */
    @POST("v3/login-verification/{loginVerificationId}/confirm")
    fun confirmLoginVerification(@Path("loginVerificationId") verificationId: String): Observable<Response<Unit>>

    @DELETE("v3/login-verification/{loginVerificationId}/revoke")
    fun revokeOtp(@Path("loginVerificationId") verificationId: String): Observable<Response<Unit>>

    @FormUrlEncoded
    @POST("v3/users/me/email-verification")
    fun requestEmailOTP(
        @Field("email") email: String
        ): Observable<Response<EmailOtpRequest>>
}
