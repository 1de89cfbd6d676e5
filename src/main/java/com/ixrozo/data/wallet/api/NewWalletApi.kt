/*
 * Reads wallet data: the balance, plus a paged transaction history, a summary and a downloadable
 * summary file for one month. All filters are Int query parameters converted to text, and month,
 * year and timezone are passed through unchecked.
 */
package com.ixrozo.data.wallet.api

import io.reactivex.rxjava3.core.Observable

import app.core.data.wallet.entity.AccountBalance
import app.core.data.wallet.entity.history.WalletHistory
import app.core.data.wallet.entity.summary.WalletSummary

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Streaming

import okhttp3.ResponseBody

interface NewWalletApi {

    @GET("v1/me")
    fun getBalance(): Observable<Response<AccountBalance>>

    @GET("v1/wallet/list")
    fun getWalletTransactionHistory(
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("timezone") timezone: Int,
        @Query("page") page: Int
    ): Observable<Response<WalletHistory>>

    @GET("v1/wallet/summary")
    fun getWalletTransactionSummary(
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("timezone") timezone: Int
    ): Observable<Response<WalletSummary>>

    @GET("v1/wallet/download")
    fun getWalletTransactionSummaryFile(
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("timezone") timezone: Int
    ): Observable<Response<ResponseBody>>

    @GET("v1/wallet/download")
    @Streaming
    fun downloadWalletTransactionSummary(
        @Query("month") month: Int,
        @Query("year") year: Int,
        @Query("timezone") timezone: Int,
        @Header("download-identifier") identifier: String
    ): Observable<Response<ResponseBody>>

}
