/*
 * Declares Retrofit calls for the debt book; each returns an Observable that emits the parsed
 * body, or Unit where none is read. Entries live under v1/me/debts and debtors under
 * v1/me/debtors. A due date is created under its debtor's id but changed and removed by its own id
 * under v1/me/dueDates. Receipts reuse PosApi.Receipt, report rows reuse DebtReport.Row, and every
 * response class has defaults for all its fields.
 */
package com.ixrozo.data.pos

import app.feature.pos.debt.history.model.DebtDueDate
import app.module.pos.debt.presentation.model.DebtEntity
import app.pos.core.debt.presentation.model.Debtor
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import shared.core.app.debt.data.model.DebtReport

/**
 * The debt book's back end: the debtors, the money given to and received from them, their due
 * dates, the receipts of each entry and the reports.
 */
interface DebtApi {

    /**
     * When called without an argument, filter is sent as an empty value.
     */
    @GET("v1/me/debts")
    fun getDebts(@Query("filter") filter: String = ""): Observable<List<DebtEntity>>

    @GET("v1/me/debts/summary")
    fun getSummary(): Observable<Summary>

    @POST("v1/me/debts")
    fun createDebt(@Body entry: EntryRequest): Observable<Created>

    @PUT("v1/me/debts/{id}")
    fun updateDebt(@Path("id") id: Int, @Body entry: EntryRequest): Observable<Unit>

    @DELETE("v1/me/debts/{id}")
    fun deleteDebt(@Path("id") id: Int): Observable<Unit>

    @GET("v1/me/debts/{id}/receipt")
    fun getReceipt(@Path("id") id: Int): Observable<PosApi.Receipt>

    /**
     * Pages the whole book's report between the start and end dates; getDebtorReport returns one
     * debtor's report without paging.
     */
    @GET("v1/me/debts/report/summary")
    fun getReport(
        @Query("page") page: Int, @Query("filter") filter: String, @Query("start_date") start: String, @Query("end_date") end: String
    ): Observable<Report>

    @GET("v1/me/debtors")
    fun getDebtors(@Query("page") page: Int, @Query("search") search: String): Observable<List<Debtor>>

    @POST("v1/me/debtors")
    fun addDebtor(@Body debtor: DebtorRequest): Observable<Debtor>

    @PUT("v1/me/debtors/{id}")
    fun updateDebtor(@Path("id") id: Int, @Body debtor: DebtorRequest): Observable<Unit>

    @DELETE("v1/me/debtors/{id}")
    fun deleteDebtor(@Path("id") id: Int): Observable<Unit>

    @GET("v1/me/debtors/{id}")
    fun getDebtor(@Path("id") id: Int): Observable<DebtorDetail>

    @GET("v1/me/debtors/{id}/report/summary")
    fun getDebtorReport(
        @Path("id") id: Int, @Query("filter") filter: String, @Query("start_date") start: String, @Query("end_date") end: String
    ): Observable<DebtReport>

    /**
     * The body map's keys and values become a JSON object of strings.
     */
    @POST("v1/me/debtors/{id}/dueDates")
    fun createDueDate(@Path("id") debtorId: Int, @Body body: Map<String, String>): Observable<Unit>

    @PUT("v1/me/dueDates/{id}")
    fun updateDueDate(@Path("id") id: Int, @Body body: Map<String, String>): Observable<Unit>

    @DELETE("v1/me/dueDates/{id}")
    fun deleteDueDate(@Path("id") id: Int): Observable<Unit>

    class Summary(val debtor: Double = 0.0, val owner: Double = 0.0, val dueCount: Int = 0)

    class EntryRequest(val note: String, val amount: Double, val debtorId: Int, val date: String, val type: String)

    class DebtorRequest(val name: String, val phone: String)

    /**
     * orderId returns the same id, so callers of CashierApi.createRecord, which also answers with
     * this class, can read it by that name.
     */
    class Created(val id: Int = 0) {
        val orderId: Int get() = id
    }

    /**
     * dueDate is the only nullable field and defaults to null.
     */
    class DebtorDetail(
        val id: Int = 0, val name: String = "", val phone: String = "", val totalDebt: Double = 0.0,
        val histories: List<History> = emptyList(), val dueDate: DebtDueDate? = null, val summary: String = "", val detail: String = ""
    )

    class History(
        val id: Int = 0, val amount: Double = 0.0, val method: String = "", val status: String = "", val image: String = "",
        val orderIdReferenceNumber: String = "", val createdAt: String = "", val transactionDate: String = ""
    )

    /**
     * The balance, totals and counts arrive as separate fields next to the rows; this class does
     * not derive them from transactions.
     */
    class Report(
        val balance: Double = 0.0, val debtTotal: Double = 0.0, val creditTotal: Double = 0.0, val transactionCount: Int = 0,
        val debtCount: Int = 0, val creditCount: Int = 0, val transactions: List<DebtReport.Row> = emptyList()
    )
}
