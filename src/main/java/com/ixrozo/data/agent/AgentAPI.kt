/*
 * Declares the HTTP endpoints the agent side of the app calls: configuration, verification forms
 * and OTP, KPI stats, levels, prizes, agreements, downlines, reports, notifications, phone
 * registration, user creation, store settings and coupons. Every method returns an RxJava
 * Observable, and Retrofit's RxJava adapter starts the request only when that Observable is
 * subscribed. Methods typed Observable<Response<T>> emit the response for any HTTP status, so
 * callers must check the status and body themselves. Methods typed Observable<T> emit only the
 * decoded body and signal an error on a non-2xx status. Relative paths resolve against the
 * Retrofit base URL.
 */
package com.ixrozo.data.agent

import app.common.data.location.remote.AgentLocationRequest
import app.common.data.notification.remote.NotificationDetailResponse
import app.common.data.notification.remote.NotificationListResponse
import app.common.data.user.remote.MeResponse
import app.common.data.user.remote.auth.TempTokenResponse
import app.common.data.user.remote.phoneverification.PhoneVerificationResponse
import app.common.data.user.remote.registration.RegistrationResponse
import app.common.data.user.remote.request.CreateUserRequest
import app.common.data.user.remote.response.CreateUserResponse
import com.ixrozo.data.agent.model.AgentConfigurations
import com.ixrozo.data.agent.model.AgentLevelDetail
import com.ixrozo.data.agent.model.AgentLevelOnboarding
import com.ixrozo.data.agent.model.AgreementAcceptance
import com.ixrozo.data.agent.model.AgreementDetail
import com.ixrozo.data.agent.model.ClaimPrizeRequest
import com.ixrozo.data.agent.model.CoachmarkRequest
import com.ixrozo.data.agent.model.DormantHistoryItem
import com.ixrozo.data.agent.model.DormantKpi
import com.ixrozo.data.agent.model.DownlineList
import com.ixrozo.data.agent.model.DownlineSummary
import com.ixrozo.data.agent.model.FcmTokenRequest
import com.ixrozo.data.agent.model.FormAnswerRequest
import com.ixrozo.data.agent.model.OtpVerificationRequest
import com.ixrozo.data.agent.model.PrizeList
import com.ixrozo.data.agent.model.PrizeTermsAndConditions
import com.ixrozo.data.agent.model.ReportReason
import com.ixrozo.data.agent.model.ReportRequest
import com.ixrozo.data.agent.model.SharedReferralCodeText
import com.ixrozo.data.agent.model.StoreSetting
import com.ixrozo.data.agent.model.StoreSettingRequest
import com.ixrozo.data.agent.model.StoreVerification
import com.ixrozo.data.agent.model.VerificationForm
import com.ixrozo.data.user.api.model.CouponList

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Retrofit builds the implementation from these annotations; each method maps to exactly one
 * request.
 */
interface AgentAPI {

    /**
     * Hits the same endpoint as getConfigurations, but emits the body directly and errors on a
     * non-2xx status instead of exposing the Response.
     */
    @GET("v1/me/configurations")
    fun getConfig(): Observable<AgentConfigurations>

    /**
     * Sends the same request as getSurvey: the same method, path and path value. The two differ
     * only in name.
     */
    @GET("v1/me/verifications/{fieldSurveyCode}/form")
    fun getAppeal(@Path("fieldSurveyCode") code: String): Observable<Response<VerificationForm>>

    /**
     * The code is placed in the path segment, and Retrofit URL-encodes it by default.
     */
    @GET("v1/me/verifications/{fieldSurveyCode}/form")
    fun getSurvey(@Path("fieldSurveyCode") code: String): Observable<Response<VerificationForm>>

    /**
     * Sends the same POST as submitAppeal; the converter serializes the FormAnswerRequest as the
     * body.
     */
    @POST("v1/me/verifications/{fieldSurveyCode}/form")
    fun submitAnswer(@Path("fieldSurveyCode") code: String,
                     @Body request: FormAnswerRequest): Observable<Response<Unit>>

    /**
     * Same as submitAnswer; the Response wrapper lets the caller read a failure status without an
     * error signal.
     */
    @POST("v1/me/verifications/{fieldSurveyCode}/form")
    fun submitAppeal(@Path("fieldSurveyCode") code: String,
                     @Body request: FormAnswerRequest): Observable<Response<Unit>>

    /**
     * Unlike getDormant, this path has no "me" segment, and the body is decoded straight into a
     * list.
     */
    @GET("v1/stats/kpi/history")
    fun getDormantHistory(): Observable<List<DormantHistoryItem>>

    /**
     * Emits the decoded KPI body only; a non-2xx status arrives as an error.
     */
    @GET("v1/me/stats/kpi")
    fun getDormant(): Observable<DormantKpi>

    /**
     * Posts the OTP body to the verification named by code; only completion or error matters,
     * since the result type is Unit.
     */
    @POST("v1/me/verifications/{verificationCode}/otp")
    fun verifyOtp(
            @Path("verificationCode") code: String,
            @Body request: OtpVerificationRequest
    ): Observable<Unit>

    /**
     * Response-wrapped form of getConfig, for callers that branch on the HTTP status.
     */
    @GET("v1/me/configurations")
    fun getConfigurations(): Observable<Response<AgentConfigurations>>

    /**
     * Fire-and-report call; only the error path carries information, since the result type is
     * Unit.
     */
    @POST("v1/me/configurations/coachmarks")
    fun submitCoachmark(@Body request: CoachmarkRequest): Observable<Unit>

    /**
     * userLevel fills the path segment as given, so it must be the raw level value the server
     * expects.
     */
    @GET("v1/users/me/journeys/{userLevel}/detail")
    fun getAgentLevelDetail(
        @Path("userLevel") userLevel: String
    ): Observable<Response<AgentLevelDetail>>

    /**
     * Fetches the whole journey overview in one call, with no parameters.
     */
    @GET("v1/users/me/journeys")
    fun getAgentLevelOnboarding(): Observable<Response<AgentLevelOnboarding>>

    /**
     * prizeId goes into the path; the result is wrapped so a missing prize shows as a status, not
     * an error.
     */
    @GET("v1/prizes/tnc/{prizeId}")
    fun getTermsAndConditionClaimPremiumReward(
        @Path("prizeId") prizeId: String
    ): Observable<Response<PrizeTermsAndConditions>>

    /**
     * agreementType selects the document through the path segment.
     */
    @GET("v1/agreements/{agreementType}") fun getAgreementDetail(
            @Path("agreementType")
            agreementType: String
    ): Observable<Response<AgreementDetail>>

    /**
     * Sends the whole acceptance list as a single request body, so all entries go in one call.
     */
    @POST("v1/me/agreements")fun postAgreement(
            @Body
            agreements: List<AgreementAcceptance>
    ):Observable<Unit>

    /**
     * @get downline list across all statuses
     * @param userLevel user level filter
     * @param page for pagination
     */
    @GET("v1/me/downlines")
    fun getAllDownlineList(
            @retrofit2.http.Query("userLevel") userLevel: String?,
            @retrofit2.http.Query("page") page: Int
    ): Observable<Response<DownlineList>>

    /**
     * Takes no paging or filter parameters.
     */
    @GET("v1/me/rewards")
    fun getPrizeList(): Observable<Response<PrizeList>>

    /**
     * The claim target is in the path and the claim details are in the body; both are needed for
     * the request.
     */
    @POST("v1/prizes/{prizeId}/claim")
    fun claimPrize(
        @Path("prizeId") prizeId: String,
        @Body request: ClaimPrizeRequest
    ): Observable<Response<Unit>>

    /**
     * @get downline list filtered by eligible status
     * @param eligibleStatus status segment of the endpoint path
     * @param userLevel user level filter
     * @param page for pagination
     * @return [Response] object that contain [DownlineList]
     */
    @GET("v1/me/downlines/{eligibleStatus}")
    fun getDownlineList(
            @Path("eligibleStatus") status: String,
            @retrofit2.http.Query("userLevel") userLevel: String?,
            @retrofit2.http.Query("page") page: Int
    ): Observable<Response<DownlineList>>

    /**
     * Returns the referral share text wrapped in a Response for status checks.
     */
    @GET("v1/premiumSharedText")
    fun getAgentSharedReferralCodeText(): Observable<Response<SharedReferralCodeText>>

    /**
     * @get the referral card as a PNG image
     */
    @GET("v1/me/referral-card")
    @Headers("Content-Type: image/png")
    fun getReferralCard(): Observable<Response<ResponseBody>>

    /**
     * The body decodes to a list of ReportReason; the Response wrapper exposes the status.
     */
    @GET("v1/stores/report/reasons")
    fun getReports(): Observable<Response<List<ReportReason>>>

    /**
     * Emits Unit on success; a non-2xx status becomes an error.
     */
    @POST("v1/stores/report")
    fun postReport(@Body report: ReportRequest): Observable<Unit>

    /**
     * @get the summary downline
     */
    @GET("v1/me/downlines/summary")
    fun getDownlineSummary(): Observable<Response<DownlineSummary>>


    /**
     * Takes no parameters, so the server decides what the list contains.
     */
    @GET("v1/me/notifications")
    fun getNotifList(
    ): Observable<Response<NotificationListResponse>>

    /**
     * The Int is written in its decimal form into the path segment named orderId.
     */
    @GET("v1/me/notifications/{orderId}")
    fun getNotifDetail(
        @Path("orderId") orderId: Int
    ): Observable<Response<NotificationDetailResponse>>

    /**
     * Registers the device token as a request body; only success or error is observed.
     */
    @POST("v1/me/devices")
    fun storeFcmToken(
            @Body fcmRequest: FcmTokenRequest
    ): Observable<Unit>

    /**
     * id is added as the query string parameter "id".
     */
    @GET("v1/auth/phoneverification")
    fun getTempToken(
            @Query("id") id: String
    ) : Observable<Response<TempTokenResponse>>

    /**
     * Sent form-url-encoded, so phone and type travel as fields in the body, not as JSON.
     */
    @FormUrlEncoded
    @POST("v1/phoneVerifications")
    fun createPhoneVerification(
            @Field("phone") phone: String,
            @Field("type") type: String
    ):Observable<Response<PhoneVerificationResponse>>

    /**
     * The verification id is taken twice, as a form field and as the path segment, because a
     * Retrofit parameter may carry only one annotation. Pass the same value to both.
     */
    @FormUrlEncoded
    @POST("v1/phoneVerifications/{phoneVerificationId}/verify")
    fun verifyPhone(
            @Field("otp") otp: String,
            @Field("type") type: String,
            @Field("phoneVerificationId") phoneVerificationId: String,
            @Path("phoneVerificationId") phoneVerificationId2: String
    ) : Observable<Response<PhoneVerificationResponse>>

    /**
     * Form-encoded body with only the phone field.
     */
    @FormUrlEncoded
    @POST("v1/registrations")
    fun createRegistration(
            @Field("phone") phone: String
    ):Observable<Response<RegistrationResponse>>

    /**
     * Multipart PATCH: each map entry becomes a part named by its key. A null ktp, which is the
     * default, adds no file part.
     */
    @PATCH("v1/registrations/{registrationId}")
    @Multipart
    fun patchRegistration(
        @Path("registrationId") registrationId: String,
            @PartMap
            fields: HashMap<String, RequestBody>,
            @Part
            ktp: MultipartBody.Part? = null
    ):Observable<Response<RegistrationResponse>>

    /**
     * The Boolean is written as "true" or "false" in the skip_nik query parameter.
     */
    @POST("v1/users")
    fun createUser(
            @Body
            user: CreateUserRequest,
            @Query("skip_nik")
            skipNik: Boolean

    ):Observable<Response<CreateUserResponse>>

    /**
     * The Response wrapper lets the caller check the status before reading the MeResponse.
     */
    @GET("v1/me") fun getMe():Observable<Response<MeResponse>>

    /**
     * Posts the location as the body; the caller inspects the Response to learn the outcome.
     */
    @POST("v1/agents/request")
    fun saveAgentLocation(
            @Body location: AgentLocationRequest
    ): Observable<Response<Unit>>

    /**
     * Partial update through PATCH; getStoreSetting reads the same resource back.
     */
    @PATCH("v1/me/store")
    fun saveStoreSetting(@Body setting: StoreSettingRequest): Observable<Response<Unit>>

    /** Store Settings **/
    @GET("v1/me/store")
    fun getStoreSetting(): Observable<Response<StoreSetting>>



    /**
     * Only GET endpoint for the user's coupons here; the Response holds a CouponList.
     */
    @GET("v1/me/coupons") fun getMyCoupons():Observable<Response<CouponList>>

    /**
     * @get the list of verification process
     */
    @GET("v1/me/verifications")
    fun getVerification(): Observable<List<StoreVerification>>
    /**
     * @get the store verification data of the requester
     */
    @GET("v1/me/verifications/store")
    fun getStoreVerification(): Observable<StoreVerification>

    /**
     * Multipart like patchRegistration, but ktp has no default, so callers must pass null
     * explicitly to send no file.
     */
    @PATCH("v1/users/update-profile")
    @Multipart
    fun patchKtpAddress(
        @PartMap
        fields: HashMap<String, RequestBody>,
        @Part
        ktp: MultipartBody.Part?
    ):Observable<Response<Unit>>

}
