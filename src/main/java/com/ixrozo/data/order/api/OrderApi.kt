/*
 * Declares Retrofit calls for the order flow: fetching, cancelling and confirming an order,
 * looking up payment methods and coupons, creating a discount, paying and listing. Most calls are
 * keyed by an orderId, either in the path or in the query. Fetch, cancel, confirm, payment
 * methods, discounts and listing sit under v2, while payment sits under v3.
 */
package com.ixrozo.data.order.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.OrderList
import shared.data.entity.order.model.OrderResponse
import shared.data.entity.order.model.PayBodies
import shared.data.entity.order.model.pay.PayOrderBody
import shared.data.entity.order.model.discount.DiscountResponse
import shared.data.entity.order.model.payment.PaymentMethodListResponse
import shared.data.entity.promo.model.coupon.CouponListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderApi {
	@GET("v2/orders/{orderId}")
	fun fetchOrderDetail(
		@Path("orderId") orderId: String
	): Observable<Response<OrderResponse>>

	@POST("v2/orders/{orderId}/cancel")
	fun cancelOrder(
		@Path("orderId") orderId: String
	): Observable<Response<OrderResponse>>

	@POST("v2/orders/{orderId}/confirmPayment")
	fun confirmOrder(
		@Path("orderId") orderId: String
	): Observable<Response<OrderResponse>>

	/**
	 * orderId goes as a query parameter here and in getCouponsByOrderId, unlike the path-keyed
	 * calls above.
	 */
	@GET("v2/paymentMethods")
	fun getPaymentMethod(
		@Query("orderId") orderId: String
	): Observable<Response<PaymentMethodListResponse>>

	@GET("v2/discounts/check")
	fun getCouponsByOrderId(
		@Query("orderId") orderId: String
	): Observable<Response<CouponListResponse>>

	@GET("v2/discounts")
	fun getCoupons(
	): Observable<Response<CouponListResponse>>

	/**
	 * Form-encoded, and all four fields are non-null Strings, so each one is always sent.
	 */
	@FormUrlEncoded
	@POST("v2/discounts")
	fun createDiscount(
		@Field("couponCode") couponCode: String,
		@Field("orderId") orderId: String,
		@Field("paymentType") paymentType: String,
		@Field("paymentCode") paymentCode: String
	): Observable<Response<DiscountResponse>>

	/**
	 * pay, payAgentPoint, payOneKlik and payOrder share this endpoint; the body type the caller
	 * picks decides the JSON shape that is sent.
	 */
	@POST("v3/orders/{orderId}/pay")
	fun pay(
		@Path("orderId") orderId: String,
		@Body body: PayBodies.PayBody
	) : Observable<Response<OrderResponse>>

	@POST("v3/orders/{orderId}/pay")
	fun payAgentPoint(
		@Path("orderId") orderId: String,
		@Body body: PayBodies.PayAgentPointBody
	) : Observable<Response<OrderResponse>>

	@POST("v3/orders/{orderId}/pay")
	fun payOneKlik(
		@Path("orderId") orderId: String,
		@Body body: PayBodies.PayOneKlikBody
	) : Observable<Response<OrderResponse>>

	@POST("v3/orders/{orderId}/pay")
	fun payOrder(
		@Path("orderId") orderId: String,
		@Body body: PayOrderBody
	): Observable<Response<OrderResponse>>

	/**
	 * Uses the same query names as NewOrderApi.getOrderList, but on v2/orders.
	 */
	@GET("v2/orders")
	fun getOrderList(
		@Query("status") status: String,
		@Query("page") page: String
	): Observable<Response<OrderList>>
}
