/*
 * Shows one self-help order's details and the follow-up questions linked to its problem. The order
 * id arrives as an intent extra set by createIntent, and loadOrderDetail observes that order.
 * bindOrder fills the order card, stores the category and problem ids, installs a fresh adapter
 * and then starts observeQuestions. That method finds the article whose id matches the problem id
 * and loads its sub-questions into the list; tapping one opens a chat. Each load drives its own
 * loading and error views, and every retry repeats the same call.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.splitDateTime
import com.ixrozo.android.base.presentation.status.StatusTextView
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.ArticleItem
import com.ixrozo.android.selfhelp.model.OrderDetail
import lib.core.base.navigation.RechargeViewModel
import kotlinx.android.synthetic.main.activity_selfhelp_history_detail.*
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SelfhelpHistoryDetailActivity : AppCompatActivity() {
    /**
     * Resolved on first use in onCreate; later reads happen in LiveData observers, which run on
     * the main thread, so no locking mode is used.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<SelfhelpViewModel>() }
    /**
     * Looked up from Koin only when a question is first tapped.
     */
    private val navigator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<RechargeViewModel>() }

    /**
     * Stays null until bindOrder runs; each bindOrder replaces it with a new empty adapter.
     */
    var adapter: QuestionAdapter? = null
        private set
    /**
     * Read when a question is tapped; if it is null, the tap does nothing.
     */
    var categoryId: String? = null
        private set
    /**
     * Matched against article ids in observeQuestions to pick whose sub-questions are shown.
     */
    var problemId: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selfhelp_history_detail)
        setupToolbar()

        rv_question.layoutManager = LinearLayoutManager(this)
        rv_question.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        // Runs on every creation, including recreation after a configuration change.
        loadOrderDetail()
    }

    private fun loadOrderDetail() {
        // Without the extra the method returns and the screen keeps its initial empty content.
        val orderId = intent.getStringExtra(ORDER_ID) ?: return

        viewModel.order(orderId).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // observeQuestions uses the same fl_main overlay, so the order and category
                    // loads show and hide one shared loading view.
                    if (it.isLoading) {
                        fl_main.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        fl_main.hideLoading()
                    }
                }
                is Resource.Success -> {
                    bindOrder(it.data)
                }
                is Resource.Failure -> {
                    // The retry hides the error view first, then calls loadOrderDetail again,
                    // which requests the order anew.
                    handleError(it.error) {
                        fl_main.showError {
                            onRetry {
                                fl_main.hideError()
                                loadOrderDetail()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Loads the sub-questions of the article that matches the order's problem.
    private fun observeQuestions() {
        viewModel.categories().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading) {
                        fl_main.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        fl_main.hideLoading()
                    }
                }
                is Resource.Success -> {
                    // Sections are only iterated here, and the mapped result is unused. Every
                    // section that holds a matching article triggers a sub-question load of type
                    // "masalah". If two sections both contain that article, two loads run, and
                    // each successful one replaces the list.
                    it.data.map { categorySection ->
                        categorySection.articles
                            .find { category -> category.id == problemId }
                            ?.also { article ->
                                loadSubQuestions(article.questionId, "masalah")
                            }
                    }
                }
                is Resource.Failure -> {
                    handleError(it.error) {
                        fl_main.showError {
                            onRetry {
                                fl_main.hideError()
                                observeQuestions()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun loadSubQuestions(parentId: String, type: String) {
        viewModel.subQuestions(parentId, type).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    if (it.isLoading) {
                        fl_sub_main.showLoading(R.layout.layout_loading_default_list)
                    } else {
                        fl_sub_main.hideLoading()
                    }
                }
                is Resource.Success -> {
                    // Clearing first makes each successful load replace the list rather than
                    // append to it.
                    adapter?.clear()
                    adapter?.setItems(it.data.map { article ->
                        ArticleItem(article.id, article.title) {
                            // categoryId is read when the row is tapped, not when it is built, so
                            // the click uses the value set by the latest bindOrder.
                            categoryId?.let {
                                startActivity(
                                    navigator.createChatIntent(
                                        this@SelfhelpHistoryDetailActivity,
                                        article.id, intent.getStringExtra(ORDER_ID).toString(),
                                        categoryId = it
                                    )
                                )
                            }
                        }
                    })
                }
                is Resource.Failure -> {
                    handleError(it.error) {
                        fl_sub_main.showError {
                            onRetry {
                                fl_sub_main.hideError()
                                loadSubQuestions(parentId, type)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun bindOrder(orderDetail: OrderDetail) {
        // For example, orderNumber 123 becomes "#123".
        val order = "#${orderDetail.orderNumber}"
        // For example, title "Pulsa" and subtitle "10k" give "Pulsa - 10k".
        val product = "${orderDetail.title} - ${orderDetail.subtitle}"

        // Every lookup finds kvOrders again, and the safe calls skip an assignment when a view is
        // absent.
        findViewById<View>(R.id.kvOrders)?.findViewById<TextView>(R.id.kvLabel)?.text = order

        findViewById<View>(R.id.kvOrders)?.findViewById<TextView>(R.id.kvValues)?.text =
            orderDetail.note

        // A null subtitle shows only the title, so " - null" never appears.
        findViewById<View>(R.id.kvOrders)?.findViewById<TextView>(R.id.kvTitle)?.text =
            if (orderDetail.subtitle == null) orderDetail.title else product

        // An empty title hides this line even when a subtitle exists.
        findViewById<View>(R.id.kvOrders)?.findViewById<TextView>(R.id.kvTitle)?.visibility =
            if (orderDetail.title.isEmpty()) View.GONE else View.VISIBLE

        findViewById<View>(R.id.kvOrders)?.findViewById<StatusTextView>(R.id.kvStatus)
            ?.setTextStatus(orderDetail.status)

        // splitDateTime returns a pair that is split into a date and a time, then shown joined by
        // a space.
        val (date, time) = splitDateTime(orderDetail.createdAt, this)

        findViewById<View>(R.id.kvOrders)?.findViewById<TextView>(R.id.kvTime)?.text =
            "$date $time"

        // The image view is shown only when a URL exists and is hidden otherwise.
        orderDetail.imageUrl?.let {
            Glide.with(this).load(it)
                .into(findViewById<View>(R.id.kvOrders)?.findViewById<ImageView>(R.id.kvImage))

            findViewById<View>(R.id.kvOrders)?.findViewById<ImageView>(R.id.kvImage)?.visibility =
                View.VISIBLE
        } ?: run {
            findViewById<View>(R.id.kvOrders)?.findViewById<ImageView>(R.id.kvImage)?.visibility =
                View.GONE
        }

        adapter = QuestionAdapter(mutableListOf())
        rv_question.adapter = adapter

        // These ids must be set before observeQuestions runs, because its success path reads
        // problemId and the row clicks read categoryId.
        categoryId = orderDetail.category.id
        problemId = orderDetail.problemId
        observeQuestions()
    }

    companion object {
        /**
         * This key is shared by createIntent, which writes the extra, and by the methods that read
         * it back from the intent.
         */
        private const val ORDER_ID = "ORDER_ID"

        /**
         * Builds the only intent shape this screen reads. The order id is required, because
         * loadOrderDetail stops without it.
         */
        fun createIntent(
            context: Context, orderId: String
        ): Intent {
            return Intent(context, SelfhelpHistoryDetailActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
            }
        }
    }
}
