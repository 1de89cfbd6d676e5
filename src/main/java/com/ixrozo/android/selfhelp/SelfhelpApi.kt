/*
 * Declares the Retrofit HTTP endpoints for self-help articles, categories, votes, tickets,
 * ratings, uploads and orders, each returning an RxJava Observable. Most methods wrap the body in
 * Response, so callers read the status code and body themselves. getQuestion, postUploadImage and
 * the Unit methods get only the converted body, so a non-2xx reply reaches the subscriber as an
 * error instead.
 */
package com.ixrozo.android.selfhelp

import com.ixrozo.android.selfhelp.model.UploadedAttachment as ImageUploadResponse
import com.ixrozo.android.selfhelp.model.RatingRequest
import com.ixrozo.android.selfhelp.model.SupportCategory
import com.ixrozo.android.selfhelp.model.TicketComment
import com.ixrozo.android.selfhelp.model.TicketDetail
import com.ixrozo.android.selfhelp.model.TicketRequest
import com.ixrozo.android.selfhelp.model.VoteRequest
import com.ixrozo.android.selfhelp.model.VotingStatus as VoteStatus
import com.ixrozo.android.selfhelp.model.ArticleList
import io.reactivex.rxjava3.core.Observable
import shared.app.article.data.model.ArticleDetail
import shared.app.order.data.model.OrderList
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SelfhelpApi {
    /**
     * The label filter is fixed inside the path, so callers cannot change which labels are
     * requested.
     */
    @GET("v2/selfhelp/articles?label_names=top+articles")
    fun getTopArticles(): Observable<Response<ArticleList>>

    @GET("v2/selfhelp/articles/{articleId}")
    fun getArticleDetail(@Path("articleId") articleId: String): Observable<Response<ArticleDetail>>

    @GET("v2/selfhelp/articles")
    fun getSearchArticle(@Query("query") query: String): Observable<Response<ArticleList>>

    @GET("v2/selfhelp/categories")
    fun getSupportCategory(): Observable<Response<List<SupportCategory>>>

    /**
     * sectionId fills the path and category becomes the label_names query, so this hits the same
     * label filter as getTopArticles but for one section.
     */
    @GET("v2/selfhelp/categories/{sectionId}")
    fun getQuestion(@Path("sectionId") sectionId: String, @Query("label_names") category: String): Observable<ArticleList>

    @POST("v2/selfhelp/votes")
    fun postVote(@Body body: VoteRequest): Observable<Unit>

    @GET("v2/selfhelp/votes")
    fun getVoteStatus(): Observable<Response<VoteStatus>>

    @POST("v2/selfhelp/tickets")
    fun postRequest(@Body body: TicketRequest): Observable<Unit>

    @GET("v2/selfhelp/complaints/{categoryCode}")
    fun getComplaints(@Path("categoryCode") categoryCode: String): Observable<Response<List<String>>>

    /**
     * All three query values are Strings, so the caller must format the page number itself.
     */
    @GET("v2/orders")
    fun getOrderList(@Query("status") status: String,
                     @Query("page") page: String,
                     @Query("productType") suffix: String): Observable<Response<OrderList>>

    /**
     * The body type is Any, so the caller must cast or inspect whatever structure the converter
     * produced.
     */
    @GET("v2/orders/{orderId}")
    fun getOrderDetail(@Path("orderId") orderId: String): Observable<Response<Any>>

    @GET("v2/selfhelp/tickets/{ticketId}")
    fun getTicketDetail(@Path("ticketId") ticketId: String): Observable<Response<TicketDetail>>

    /**
     * Same path as getTicketDetail, but POST with a TicketComment body adds a comment to that
     * ticket.
     */
    @POST("v2/selfhelp/tickets/{ticketId}")
    fun postTicketComment(@Path("ticketId") ticketId: String, @Body body: TicketComment): Observable<Unit>

    @POST("v2/selfhelp/ratings")
    fun postRating(@Body body: RatingRequest): Observable<Unit>

    /**
     * The file name travels as a query parameter, while the raw RequestBody carries the bytes
     * exactly as the caller built them.
     */
    @POST("v2/selfhelp/uploads")
    fun postUploadImage(@Query("filename") fileName: String, @Body body: RequestBody): Observable<ImageUploadResponse>

}
