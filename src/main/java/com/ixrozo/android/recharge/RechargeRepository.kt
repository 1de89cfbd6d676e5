/*
 * Wraps the product, recharge and order APIs as Observables that emit the response bodies.
 * Operator lookups first turn a product type into the code of the category that lists it, using a
 * category list that is fetched once and kept. Inquiries return ids that the order calls take.
 */
package com.ixrozo.android.recharge

import app.core.data.recharge.entity.Inquiry
import app.core.data.recharge.entity.prepaid.PrepaidInquiry
import com.ixrozo.data.product.remote.ProductApi
import com.ixrozo.data.product.remote.model.Category
import com.ixrozo.data.product.remote.model.Operator
import com.ixrozo.data.order.api.NewOrderApi
import com.ixrozo.data.recharge.api.RechargeApi
import io.reactivex.rxjava3.core.Observable
import shared.data.entity.order.model.OrderResponse

/**
 * The product catalogue (categories, operators and their plans) and the inquiries of the bills
 * and top-ups, and the orders made of them. A product type is found in the category that lists it.
 */
class RechargeRepository(private val productApi: ProductApi, private val rechargeApi: RechargeApi, private val newOrderApi: NewOrderApi) {

    /**
     * Stays null until the first successful fetch, then is reused by every lookup and never
     * refreshed.
     */
    private var categories: List<Category>? = null

    /**
     * With type T listed under category C, this emits C. If no category lists T, T itself is used
     * as the category.
     */
    fun categoryOf(type: String): Observable<String> =
        (categories?.let { Observable.just(it) } ?: productApi.getCategories().map { it.body()!! }.doOnNext { categories = it })
            .map { list -> list.firstOrNull { category -> category.types.any { it.code == type } }?.code ?: type }

    /**
     * A response without a body makes !! throw, which reaches subscribers as an error.
     */
    fun operators(type: String): Observable<List<Operator>> =
        categoryOf(type).flatMap { productApi.getOperators(it, type) }.map { it.body()!! }

    fun operator(type: String, operatorCode: String): Observable<Operator> =
        categoryOf(type).flatMap { productApi.getOperator(it, type, operatorCode) }.map { it.body()!! }

    fun prepaidInquiry(type: String, operatorCode: String, rechargeNo: String, planCode: String): Observable<PrepaidInquiry> =
        rechargeApi.createPrepaidInquiry(type, operatorCode, rechargeNo, planCode).map { it.body()!! }

    fun inquiry(type: String, rechargeNo: String, operatorCode: String, planCode: String, monthCount: Int? = null): Observable<Inquiry> =
        (if (monthCount == null) rechargeApi.createInquiry(type, rechargeNo, operatorCode, planCode)
        else rechargeApi.createInquiryBPJS(type, rechargeNo, operatorCode, planCode, monthCount.toString())).map { it.body()!! }

    fun inquiryData(inquiryId: String): Observable<Inquiry> = rechargeApi.getInquiryData(inquiryId).map { it.body()!! }

    /**
     * toLong cuts the fraction toward zero, so 12500.75 is sent as "12500".
     */
    fun prepaidOrder(type: String, inquiryId: String, amount: Double): Observable<OrderResponse> =
        newOrderApi.createPrepaidInquiryOrder(type, inquiryId, amount.toLong().toString()).map { it.body()!! }

    fun postpaidOrder(type: String, inquiryId: String, notificationPhone: String?): Observable<OrderResponse> =
        newOrderApi.createOrderPostPaid(type, inquiryId, notificationPhone).map { it.body()!! }
}
