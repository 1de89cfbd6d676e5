/*
 * Declares Retrofit calls for the loan/v1 service: region lookups, collateral types, provider
 * quotes, tenors, terms, loan submission, history and detail. Region lookups chain, each taking
 * the id from the previous level: provinces, then kabupaten by provinceId, kecamatan by
 * kabupatenId, kelurahan by kecamatanId. Each region call fixes isAll=true in the path string, and
 * Retrofit appends any @Query parameter after it.
 */
package com.ixrozo.data.lendmoney.api

import io.reactivex.rxjava3.core.Observable
import shared.data.entity.lendmoney.model.CollateralTypesResponse
import shared.data.entity.lendmoney.model.LoanDetailResponse
import shared.data.entity.lendmoney.model.LoanHistoryResponse
import shared.data.entity.lendmoney.model.LoanProvidersResponse
import shared.data.entity.lendmoney.model.LoanSubmitBody
import shared.data.entity.lendmoney.model.submit.LoanSubmitResponse
import shared.data.entity.lendmoney.model.RegionListResponse
import shared.data.entity.lendmoney.model.TenorListResponse
import shared.data.entity.lendmoney.model.TermsAndConditionsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LendMoneyApi {

	@GET("loan/v1/provinces?isAll=true")
	fun getProvinces(): Observable<Response<RegionListResponse>>

	@GET("loan/v1/kabupaten?isAll=true")
	fun getCities(@Query("provinceId") provinceId: String)
		: Observable<Response<RegionListResponse>>

	/**
	 * The Kotlin name cityId is sent as kabupatenId; likewise, districtId in the next call is sent
	 * as kecamatanId.
	 */
	@GET("loan/v1/kecamatan?isAll=true")
	fun getDistricts(@Query("kabupatenId") cityId: String)
		: Observable<Response<RegionListResponse>>

	@GET("loan/v1/kelurahan?isAll=true")
	fun getSubDistricts(@Query("kecamatanId") districtId: String)
		: Observable<Response<RegionListResponse>>

	@GET("loan/v1/collateralTypes")
	fun getCollateralTypes()
		: Observable<Response<CollateralTypesResponse>>

	/**
	 * Named getLoansProviders but calls monthlyInstallments; loanNominal is a String and
	 * totalMonths an Int, and both go out as plain query text.
	 */
	@GET("loan/v1/monthlyInstallments")
	fun getLoansProviders(
		@Query("collateralTypeId") collateralTypeId: String,
		@Query("loanNominal") loanNominal: String,
		@Query("totalMonths") totalMonths: Int
	): Observable<Response<LoanProvidersResponse>>

	@POST("loan/v1/loans")
	fun submitLoan(
		@Body submitLoanBody: LoanSubmitBody
	): Observable<Response<LoanSubmitResponse>>

	/**
	 * History pages by offset rather than by a page number.
	 */
	@GET("loan/v1/loans")
	fun getLoansHistory(
		@Query("offset") offset: Int
	): Observable<Response<LoanHistoryResponse>>

	@GET("loan/v1/loans/{loanId}")
	fun getLoanDetail(
		@Path("loanId") loanId: String
	): Observable<Response<LoanDetailResponse>>

	@GET("loan/v1/toc")
	fun getTermsAndConditions()
		: Observable<Response<TermsAndConditionsResponse>>

	/**
	 * isUniqueMonths=true is fixed in the path; collateralTypeId is appended as a second query
	 * parameter.
	 */
	@GET("loan/v1/tenors?isUniqueMonths=true")
	fun getTenorsUniqueMonth(
		@Query("collateralTypeId") collateralTypeId: String
	): Observable<Response<TenorListResponse>>
}
