/*
 * Retrofit interface for the credit endpoints, where every method returns an RxJava Observable of
 * a Retrofit Response. Wrapping in Response hands callers the HTTP status and error body instead
 * of failing the stream on non-2xx replies. Reads cover landing content, eligibility, balance,
 * statement and its history, plus a choice chain: nominal amounts, then tenors for a nominal, then
 * providers for a tenor and nominal, then terms for a plan. Writes send resubscribe, recurring and
 * survey-answer bodies.
 */
package com.ixrozo.android.loan.api

import com.ixrozo.data.agent.model.VerificationForm

import io.reactivex.rxjava3.core.Observable

import app.common.core.loan.model.AccountStatus
import app.common.core.loan.model.Agreement
import app.common.core.loan.model.KycData
import app.common.core.loan.model.LandingItem
import app.common.core.loan.model.MutationDetail
import app.common.core.loan.model.MutationItem
import app.common.core.loan.model.ProviderItem
import app.common.core.loan.model.RecurringRequest
import app.common.core.loan.model.ResubscribeRequest
import app.common.core.loan.model.Statement
import app.common.core.loan.model.SurveyAnswer

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LoanfazzApi {

    @GET("v1/kredit/landing")
    fun getLanding(): Observable<Response<List<LandingItem>>>

    /**
     * Eligibility and balance both decode into AccountStatus, so callers read different fields of
     * the same model.
     */
    @GET("v1/kredit/user/credit-eligibility")
    fun getCreditEligible(): Observable<Response<AccountStatus>>

    @GET("v1/kredit/balance")
    fun getBalance(): Observable<Response<AccountStatus>>

    @GET("v1/kredit/statement")
    fun getDashboard(): Observable<Response<Statement>>

    @GET("v1/kredit/statement-history")
    fun getMutationList(): Observable<Response<List<MutationItem>>>

    /**
     * Retrofit substitutes mutationId into the path segment, URL-encoding it.
     */
    @GET("v1/kredit/statement-history/{mutationId}/details")
    fun getMutationDetailList(
        @Path("mutationId") mutationId: String
    ): Observable<Response<List<MutationDetail>>>

    @GET("v1/kredit/nominal")
    fun getNominalList(): Observable<Response<List<Long>>>

    /**
     * The nominal goes as text, so a value from getNominalList such as 500000 must be converted to
     * "500000" first.
     */
    @GET("v1/kredit/tenor")
    fun getTenorList(
        @Query("nominal") nominal: String
    ): Observable<Response<List<Long>>>

    /**
     * Both parameters are non-null, so both query keys are always sent.
     */
    @GET("v1/kredit/provider")
    fun getProvider(
        @Query("tenor") tenor: String,
        @Query("nominal") nominal: String
    ): Observable<Response<List<ProviderItem>>>

    @GET("v1/kredit/toc")
    fun getTermsAndCondition(
        @Query("planId") planId: String
    ): Observable<Response<Agreement>>

    @GET("v1/kredit/agreement")
    fun getAgreement(): Observable<Response<Agreement>>

    @GET("v1/kredit/user/kyc-data")
    fun getUserData(): Observable<Response<List<KycData>>>

    @POST("v1/kredit/statement/resubscribe")
    fun resubscribe(
        @Body request: ResubscribeRequest
    ): Observable<Response<AccountStatus>>

    /**
     * Returns Response<Unit>, so callers only check the status and ignore any reply body.
     */
    @POST("v1/kredit/recurring")
    fun recurring(
        @Body request: RecurringRequest
    ): Observable<Response<Unit>>

    /**
     * The survey code fills the path segment, and the reply is parsed as a VerificationForm.
     */
    @GET("v1/kredit/survey/{fieldSurveyCode}")
    fun getSurvey(
        @Path("fieldSurveyCode") surveyCode: String
    ): Observable<Response<VerificationForm>>

    @POST("v1/kredit/survey")
    fun submitAnswer(@Body answer: SurveyAnswer): Observable<Response<Unit>>
}
