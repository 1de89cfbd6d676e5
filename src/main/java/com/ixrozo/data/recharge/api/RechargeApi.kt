/*
 * Defines the recharge and bank-transfer endpoints as a Retrofit interface, most of them sent as
 * form-encoded fields. Inquiries are created by POST and can be read back later by id through
 * getInquiryData. The transfer calls cover listing banks and terms, looking up an account owner
 * and validating an amount. Each method yields the raw Response, so HTTP failures must be checked
 * by the caller.
 */
package com.ixrozo.data.recharge.api

import io.reactivex.rxjava3.core.Observable

import app.core.data.recharge.entity.BankList
import app.core.data.recharge.entity.Inquiry
import app.core.data.recharge.entity.remote.BankOwner
import app.core.data.recharge.entity.remote.BankTransferTerms
import app.core.data.recharge.entity.remote.BankTransferValidation
import app.core.data.recharge.entity.remote.RechargeProductList
import app.core.data.recharge.entity.prepaid.PrepaidInquiry

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RechargeApi {

    @GET("v3/products")
    fun getProducts(): Observable<Response<RechargeProductList>>

    @FormUrlEncoded
    @POST("v2/inquiries")
    fun createInquiry(
        @Field("type") productType: String,
        @Field("rechargeNo") rechargeNo: String,
        @Field("operatorCode") operatorCode: String,
        @Field("planCode") planCode: String
    ): Observable<Response<Inquiry>>

    /**
     * Uses the same endpoint as createInquiry plus a monthCount field. The count is typed as
     * String, so callers convert it themselves.
     */
    @FormUrlEncoded
    @POST("v2/inquiries")
    fun createInquiryBPJS(
        @Field("type") productType: String,
        @Field("rechargeNo") rechargeNo: String,
        @Field("operatorCode") operatorCode: String,
        @Field("planCode") planCode: String,
        @Field("monthCount") monthCount: String
    ): Observable<Response<Inquiry>>

    /**
     * Posts to a separate prepaid path and returns PrepaidInquiry rather than Inquiry.
     */
    @FormUrlEncoded
    @POST("v2/prepaid/inquiries")
    fun createPrepaidInquiry(
        @Field("type") productType: String,
        @Field("operatorCode") operatorCode: String,
        @Field("rechargeNo") rechargeNo: String,
        @Field("planCode") planCode: String
    ): Observable<Response<PrepaidInquiry>>

    /**
     * The id is URL-encoded into a single path segment.
     */
    @GET("v2/inquiries/{inquiryId}")
    fun getInquiryData(
        @Path("inquiryId") path: String
    ): Observable<Response<Inquiry>>

    @GET("v2/transfers/banks")
    fun getBankList(): Observable<Response<BankList>>

    @GET("v2/transfers/terms")
    fun getBankTransferBankTerms(): Observable<Response<BankTransferTerms>>

    /**
     * accountNumber is sent under the form name bankNo.
     */
    @FormUrlEncoded
    @POST("v2/transfers/inquiry")
    fun getBankTransferBankOwner(
        @Field("bankCode") bankCode: String,
        @Field("bankNo") accountNumber: String
    ): Observable<Response<BankOwner>>

    /**
     * When note is null, Retrofit omits the field from the form body instead of sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("v2/transfers/validate")
    fun validateBankTransfer(
        @Field("amount") amount: String,
        @Field("notificationPhone") phoneNumber: String,
        @Field("note") note: String?
    ): Observable<Response<BankTransferValidation>>

}
