/*
 * Declares Retrofit calls that create orders of several kinds by posting to publicapi/me, plus
 * order listing, a tax invoice fetch, repayment inquiry and transactions. Some creators send a
 * JSON body and others send form fields. Because they share one endpoint, only the body tells
 * these calls apart.
 */
package com.ixrozo.data.order.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.OrderList
import shared.data.entity.order.model.OrderResponse
import shared.data.entity.order.model.RepaymentInquiryResponse
import shared.data.entity.order.model.TransactionResponse
import shared.data.entity.order.model.request.BankTransferBody
import shared.data.entity.order.model.request.BsaRegisterBody
import shared.data.entity.order.model.request.PayTransactionBody
import shared.data.entity.order.model.request.PostPaidJsonBody
import shared.data.entity.order.model.request.PrePaidBody
import shared.data.entity.order.model.request.RepaymentInquiryBody
import shared.data.entity.order.model.request.TransactionBody
import shared.data.entity.order.model.request.WalletBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NewOrderApi {
	@POST("publicapi/me")
	fun createOrderWallet(
		@Body walletBody: WalletBody
	): Observable<Response<OrderResponse>>

	/**
	 * Form-encoded variant: Retrofit omits a null field, so notificationPhone is sent only when
	 * notif is given. createOrderPostPaidJson below uses the same path with a JSON body.
	 */
	@FormUrlEncoded
	@POST("publicapi/me")
	fun createOrderPostPaid(
		@Field("type") type: String,
		@Field("inquiryId") inquiryId: String,
		@Field("notificationPhone") notif: String? = null
	): Observable<Response<OrderResponse>>

	@POST("publicapi/me")
	fun createOrderPostPaidJson(
		@Body postPaidJsonBody: PostPaidJsonBody
	): Observable<Response<OrderResponse>>

	/**
	 * amount travels as a String form field, not as a number.
	 */
	@FormUrlEncoded
	@POST("publicapi/me")
	fun createPrepaidInquiryOrder(
		@Field("type") type: String,
		@Field("inquiryId") inquiryId: String,
		@Field("amount") amount: String
	): Observable<Response<OrderResponse>>

	@FormUrlEncoded
	@POST("publicapi/me")
	fun createMerchantOrder(
		@Field("type") type: String,
		@Field("merchantId") merchantId: String,
		@Field("merchantName") merchantName: String,
		@Field("amount") amount: String,
		@Field("note") note: String
	): Observable<Response<OrderResponse>>

	@POST("publicapi/me")
	fun createOrderPrePaid(@Body prePaidBody: PrePaidBody)
		: Observable<Response<OrderResponse>>

	@POST("publicapi/me")
	fun createOrderBankTransfer(@Body requestBody: BankTransferBody)
		: Observable<Response<OrderResponse>>

	/**
	 * Has the same fields as createPrepaidInquiryOrder; the id parameter is sent under the name
	 * inquiryId.
	 */
	@FormUrlEncoded
	@POST("publicapi/me")
	fun createOrderBSADeposit(
		@Field("type") type: String,
		@Field("inquiryId") id: String,
		@Field("amount") amount: String
	): Observable<Response<OrderResponse>>

	@POST("publicapi/me")
	fun createOrderBSARegister(
		@Body body: BsaRegisterBody
	): Observable<Response<OrderResponse>>

	/**
	 * A GET on the same path the creators POST to; status and page are both strings here.
	 */
	@GET("publicapi/me")
	fun getOrderList(
		@Query("status") status: String,
		@Query("page") page: String
	): Observable<Response<OrderList>>

	/**
	 * Emits Response<Unit>, so the body of the tax call is discarded and only status and headers
	 * reach the caller.
	 */
	@GET("ppob/v1/me/{id}/tax")
	fun getInvoiceOrder(
		@Path("id") id: String
	): Observable<Response<Unit>>

	/**
	 * Separate v1 inquiry and transaction calls follow; createTransaction and payTransaction both
	 * emit TransactionResponse.
	 */
	@POST("v1/inquiry")
	fun repaymentInquiry(
		@Body body: RepaymentInquiryBody
	): Observable<Response<RepaymentInquiryResponse>>

	@POST("v1/transactions")
	fun createTransaction(
		@Body body: TransactionBody
	): Observable<Response<TransactionResponse>>

	@POST("v1/transactions/orderId")
	fun payTransaction(
		@Body body: PayTransactionBody
	): Observable<Response<TransactionResponse>>
}
