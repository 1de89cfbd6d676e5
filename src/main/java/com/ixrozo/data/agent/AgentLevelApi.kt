/*
 * Declares Retrofit endpoints for postal codes, premium and super-premium upgrades, and cashback
 * dashboard, transaction and referral data. Paths mix "api/v1" and "v3" prefixes, but all resolve
 * against the same base URL. Every call returns Observable<Response<T>>, so HTTP failure statuses
 * reach the caller as responses, not as errors.
 */
package com.ixrozo.data.agent

import app.common.data.location.remote.PostalCodeResponse
import app.common.domain.premium.request.UpgradePremiumRequest
import com.ixrozo.data.agent.model.CashbackReferralList
import com.ixrozo.data.agent.model.CashbackReferralTotal
import com.ixrozo.data.agent.model.CashbackTransactionList
import com.ixrozo.data.agent.model.CashbackTransactionTotal
import com.ixrozo.data.agent.model.DashboardCashback
import com.ixrozo.data.agent.model.SuperPremiumRequest

import io.reactivex.rxjava3.core.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit generates the implementation, and each method issues one request when it is subscribed.
 */
interface AgentLevelApi {
    /**
     * Each argument is sent under the query key beside it; for example, area goes out as provinsi.
     */
    @GET("api/v1/location/zipcodes")
    fun getPostalCode(
        @Query("provinsi") area: String,
        @Query("kabupaten") city: String,
        @Query("kecamatan") subDistrict: String,
        @Query("kelurahan") urbanVillage: String
            ):Observable<Response<PostalCodeResponse>>

    /**
     * The request object is serialized as the body; the result type is Unit, so the status alone
     * reports the outcome.
     */
    @POST("api/v1/users/me/premium")
    fun upgradePremium(
        @Body upgradePremiumRequest: UpgradePremiumRequest
    ):Observable<Response<Unit>>

    /**
     * Uses the v3 prefix, unlike upgradePremium.
     */
    @POST("v3/users/me/superPremium")
    fun upgradeSuperPremium(@Body superPremiumRequest: SuperPremiumRequest):Observable<Response<Unit>>

    @GET("v3/users/me/cashbacks/dashboard")
    fun getDashboardCashback():Observable<Response<DashboardCashback>>

    /**
     * Every map entry becomes one query parameter; an empty map sends the request with no filters.
     */
    @GET("v3/users/me/cashbacks/transaction")
    fun getCashbackTransaction(
        @QueryMap queryParams: Map<String, String>
    ):Observable<Response<CashbackTransactionList>>

    /**
     * Takes the same kind of query map as getCashbackTransaction.
     */
    @GET("v3/users/me/cashbacks/transaction/total")
    fun getCashbackTransactionTotal(
        @QueryMap queryParams: Map<String, String>
    ):Observable<Response<CashbackTransactionTotal>>


    /**
     * @get the list of referral cashback
     */
    @GET("v3/users/me/cashbacks/referral")
    fun getCashbackReferral(
        @Query("userLevel") userLevel: String?,
        @Query("page") page: Int
    ):Observable<Response<CashbackReferralList>>

    /**
     * @get the total cashback value from referrals
     */
    @GET("v3/users/me/cashbacks/referral/total")
    fun getCashbackReferralTotal(
        @Query("userLevel") userLevel: String?

    ):Observable<Response<CashbackReferralTotal>>
}
