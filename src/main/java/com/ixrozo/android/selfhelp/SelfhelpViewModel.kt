/*
 * Turns the help center, agent and notification endpoints into LiveData for the self-help screens.
 * Each method builds an Observable from one of the three APIs and passes it to call, which adds
 * the IoThreadScheduler transformer, joins the stream to compositeDisposable and converts it with
 * endingLoading. Endpoints that answer with a Retrofit Response are first unwrapped with body(),
 * then narrowed to the field the screen needs. No state is kept between calls, so every method or
 * property read sends a new request and returns a new LiveData.
 */
package com.ixrozo.android.selfhelp

import androidx.lifecycle.LiveData
import app.common.data.notification.remote.NotificationListResponse
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import app.feature.shared.order.presentation.selfhelp.history.model.PaginatedOrders
import com.google.gson.Gson
import com.ixrozo.android.selfhelp.entity.OrderItemViewEntity
import com.ixrozo.android.selfhelp.entity.OrderItems
import com.ixrozo.android.selfhelp.model.OrderDetail
import com.ixrozo.android.selfhelp.model.RatingRequest
import com.ixrozo.android.selfhelp.model.TicketRequest
import com.ixrozo.android.selfhelp.model.SearchArticle
import com.ixrozo.android.selfhelp.model.TicketComment
import com.ixrozo.android.selfhelp.model.TicketDetail
import com.ixrozo.android.selfhelp.model.UploadedAttachment
import com.ixrozo.android.selfhelp.model.SupportCategory
import com.ixrozo.android.selfhelp.model.VoteRequest
import com.ixrozo.android.selfhelp.model.VotingStatus
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.notification.net.NotifApi
import io.reactivex.rxjava3.core.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import retrofit2.Response
import shared.app.article.data.model.ArticleDetail
import shared.data.entity.notification.model.TicketListResponse

/**
 * The help center's calls: each one a LiveData that is Loading, then (after a Loading whose
 * isLoading is false) its Success or Failure.
 */
class SelfhelpViewModel(
    private val api: SelfhelpApi,
    private val agentApi: AgentAPI,
    private val notifApi: NotifApi
) : BaseViewModel() {

    /**
     * The single path every request takes. The scheduler is applied before the stream joins
     * compositeDisposable, so the work runs off the main thread and belongs to this view model's
     * disposables.
     */
    private fun <T> call(observable: Observable<T>): LiveData<Resource<T>> =
        (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()

    /**
     * Unwraps a Retrofit Response. A response with no body makes map throw a NullPointerException,
     * and the stream then ends in an error instead of emitting.
     */
    private fun <T> Observable<Response<T>>.body(): Observable<T> = map { it.body()!! }

    /**
     * Keeps only the articles of the top-articles answer.
     */
    fun fetchFaqList(): LiveData<Resource<List<SearchArticle>>> = call(api.getTopArticles().body().map { it.articles })

    /**
     * Passes the query through as given, so an empty query is still sent to the server.
     */
    fun search(query: String): LiveData<Resource<List<SearchArticle>>> =
        call(api.getSearchArticle(query).body().map { it.articles })

    /**
     * A null id is sent as an empty string.
     */
    fun getArticle(articleId: String?): LiveData<Resource<ArticleDetail>> = call(api.getArticleDetail(articleId.orEmpty()).body())

    /**
     * The help center's sections with their articles, asked anew at every read.
     */
    val categories: LiveData<Resource<List<SupportCategory>>> get() = call(api.getSupportCategory().body())

    /**
     * Returns the property, so it also starts a fresh request on each call.
     */
    fun categories(): LiveData<Resource<List<SupportCategory>>> = categories

    /**
     * The questions of the section [sectionId] that carry the label [type] ("masalah" or "informasi").
     */
    fun subQuestions(sectionId: String, type: String): LiveData<Resource<List<SearchArticle>>> =
        call(api.getQuestion(sectionId, type).map { it.articles })

    /**
     * Reads which articles the agent has already voted on.
     */
    fun getVotingStatus(): LiveData<Resource<VotingStatus>> = call(api.getVoteStatus().body())

    /**
     * A vote with no feedback is sent as postVote with an empty string.
     */
    fun voteArticle(articleId: String?, vote: String): LiveData<Resource<Unit>> = postVote(articleId, vote, "")

    /**
     * Passes the API's observable to call without body(), so nothing in the answer is read. A null
     * articleId becomes "".
     */
    fun postVote(articleId: String?, vote: String, feedback: String): LiveData<Resource<Unit>> =
        call(api.postVote(VoteRequest(articleId.orEmpty(), vote, feedback)))

    /**
     * Goes through agentApi, not the help center API.
     */
    fun notifications(): LiveData<Resource<NotificationListResponse>> = call(agentApi.getNotifList().body())

    /**
     * Goes through notifApi. The screen gets the whole list answer.
     */
    fun tickets(): LiveData<Resource<TicketListResponse>> = call(notifApi.getTicketList().body())

    /**
     * The ticket with its comments, for the ticket screen.
     */
    fun getTicketDetail(ticketId: String): LiveData<Resource<TicketDetail>> = call(api.getTicketDetail(ticketId).body())

    /**
     * uploads holds the tokens from earlier uploadFiles results. Nothing from the answer is read.
     */
    fun replyTicket(ticketId: String, body: String, uploads: List<String>): LiveData<Resource<Unit>> =
        call(api.postTicketComment(ticketId, TicketComment(body, uploads)))

    /**
     * A null ticketId is sent as an empty string.
     */
    fun rateTicket(ticketId: String?, rating: String, comment: String): LiveData<Resource<Unit>> =
        call(api.postRating(RatingRequest(ticketId.orEmpty(), rating, comment)))

    /**
     * Uploads the files at [paths] one after another; their uploads in the same order.
     */
    fun uploadFiles(paths: ArrayList<String>): LiveData<Resource<List<UploadedAttachment>>> =
        call(Observable.fromIterable(paths).concatMap { path ->
            File(path).let { api.postUploadImage(it.name, it.asRequestBody("application/octet-stream".toMediaType())) }
        }.toList().toObservable())

    /**
     * The page [page] (from 0; the server counts from 1) of the orders of [productType] (of
     * [status], or all).
     */
    fun getOrders(status: String, page: Int, productType: String): LiveData<Resource<PaginatedOrders>> =
        call(api.getOrderList(status, (page + 1).toString(), productType).body().map { PaginatedOrders(it.items) })

    /** As [getOrders], as rows. */
    fun fetchOrders(status: String, page: Int, productType: String): LiveData<Resource<OrderItems>> =
        call(api.getOrderList(status, (page + 1).toString(), productType).body().map { list ->
            OrderItems(list.items.map {
                // Builds one row per order. A null customerNumber becomes an empty subtitle, and
                // an order with no payment gets a null productInfo, otherwise one holding the
                // payment's code.
                OrderItemViewEntity(it.id, it.productName, it.customerNumber.orEmpty(), it.status, it.payment?.let { pay -> OrderItemViewEntity.ProductInfo(pay.code) })
            })
        })

    /**
     * Converts the API's order object to OrderDetail by serialising it to a JSON tree and reading
     * that tree back, so only fields whose JSON names match carry over. A new Gson is built on
     * each call.
     */
    fun order(orderId: String): LiveData<Resource<OrderDetail>> =
        call(api.getOrderDetail(orderId).body().map { Gson().run { fromJson(toJsonTree(it), OrderDetail::class.java) } })

    /** The problems that can be reported about an order of [productType]. */
    fun complaints(productType: String): LiveData<Resource<List<String>>> = call(api.getComplaints(productType).body())

    /**
     * Posts the ticket from the problem form. Nothing from the answer is read.
     */
    fun postRequest(request: TicketRequest): LiveData<Resource<Unit>> = call(api.postRequest(request))
}
