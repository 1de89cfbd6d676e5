/*
 * Shows a paged, status-filterable list of self-help orders in a RecyclerView and opens an order's
 * details when one is selected. onCreate sets up the views, which load page 0 through
 * SelfhelpViewModel.getOrders. Each request's Resource updates drive three things: loading
 * indicators, showOrders for results, and showError for failures. The paging counter and
 * filterState are shared by all loads. Changing the filter restarts at page 0, and every non-empty
 * page installs the scroll listener that calls loadNextPage. A failed later page moves the counter
 * back, so the same page is asked for again.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feature.shared.order.presentation.selfhelp.history.adapter.OnOrderSelectedListener
import app.feature.shared.order.presentation.selfhelp.history.adapter.PagingAdapter
import app.feature.shared.order.presentation.selfhelp.history.adapter.SelfhelpHistoryAdapter
import app.feature.shared.order.presentation.selfhelp.history.model.PaginatedOrders
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clearState
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideState
import com.ixrozo.android.arch.extension.showErrorState
import com.ixrozo.android.arch.extension.showLayout
import com.ixrozo.android.base.presentation.view.state.EmptyStateModel
import com.ixrozo.android.base.presentation.setOnLoadMoreListener
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.widget.filter.FilterPopup as FilterDialog
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelfhelpHistoryActivity : AppCompatActivity(), OnOrderSelectedListener {

    /**
     * Index of the last requested page; null until a load starts or a value is restored. showError
     * treats 0 as the first page.
     */
    private var paging: Int? = null

    private var layoutManager: LinearLayoutManager? = null

    private val orderNavigator: RechargeViewModel by inject()

    /**
     * Reacts only to a real change, so picking the option that is already active does not reload.
     * The initial "" means no status filter.
     */
    private val filterStateDelegate = object : ObservableProperty<String>("") {
        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (oldValue != newValue) {
                loadFirstPage()
                // A red dot marks the filter button while a status filter is active
                findViewById<TextView>(R.id.tv_filter)?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_common_action_filter_white,
                    0,
                    if (newValue.isEmpty()) 0 else R.drawable.shape_red_oval, 0
                )
                // The popup is closed only after the reload has started.
                filterPopup.hide()
            }
        }
    }
    private var filterState: String by filterStateDelegate

    private val viewModel: SelfhelpViewModel by viewModel()

    /**
     * The activity is passed both as context and as the selection listener.
     */
    val adapter: PagingAdapter by lazy { SelfhelpHistoryAdapter(this, arrayListOf(), this) }

    /**
     * Built on first show, with "all" preselected. The callback maps the chosen radio id to a
     * status string. rb_status_all, and any id not listed, becomes "" (no filter); assigning it
     * goes through filterStateDelegate.
     */
    private val filterPopup: FilterDialog by lazy {
        val title = getString(R.string.label_filter_status)
        val options = listOf(
            R.id.rb_status_all to getString(R.string.label_all_transaction),
            R.id.rb_status_fulfilled to getString(R.string.label_status_fulfilled),
            R.id.rb_status_canceled to getString(R.string.label_status_canceled),
            R.id.rb_status_created to getString(R.string.label_status_created),
            R.id.rb_status_refunded to getString(R.string.label_status_refunded),
            R.id.rb_status_paid to getString(R.string.label_status_paid),
            R.id.rb_status_expired to getString(R.string.label_status_expired)
        )
        FilterDialog(this, FilterDialog.Config(title, options, R.id.rb_status_all) {
            filterState = when (it) {
                R.id.rb_status_canceled -> "canceled"
                R.id.rb_status_created -> "created"
                R.id.rb_status_expired -> "expired"
                R.id.rb_status_fulfilled -> "fulfilled"
                R.id.rb_status_paid -> "paid"
                R.id.rb_status_refunded -> "refunded"
                else -> ""
            }
        })
    }

    /**
     * The swipe spinner is always stopped, because loading is shown as an overlay in fl_state. The
     * overlay is cleared first so that two state layouts are never stacked.
     */
    private fun setLoadingState(isLoading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.srl_history)?.isRefreshing = false
        findViewById<FrameLayout>(R.id.fl_state)?.clearState()
        if (isLoading) {
            findViewById<FrameLayout>(R.id.fl_state)?.apply {
                showLayout(R.layout.layout_loading_order_list)
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_state)?.hideState()
        }
    }

    /**
     * The old items are cleared before the request, so a refresh or filter change starts from an
     * empty list. Loading here uses the full-screen overlay.
     */
    private fun loadFirstPage() {
        adapter.clear()
        paging = 0
        paging?.let {
            viewModel.getOrders(filterState, it, "")
                .observe(this::getLifecycle, Observer { resource: Resource<PaginatedOrders> ->
                    when (resource) {
                        is Resource.Loading -> setLoadingState(resource.isLoading)
                        is Resource.Success -> showOrders(resource.data)
                        is Resource.Failure -> showError(resource.error)
                    }
                })
        }
    }

    /**
     * Moves the counter forward, e.g. 2 to 3, and requests that page. While paging is null the
     * value stays null and nothing is requested. Loading shows as the adapter's footer rather than
     * the overlay.
     */
    private fun loadNextPage() {
        paging = paging?.let { it + 1 }
        paging?.let {
            viewModel.getOrders(filterState, it, "")
                .observe(this::getLifecycle, Observer { resource: Resource<PaginatedOrders> ->
                    when (resource) {
                        is Resource.Loading -> setPageStatus(resource.isLoading)
                        is Resource.Success -> showOrders(resource.data)
                        is Resource.Failure -> showError(resource.error)
                    }
                })
        }
    }

    private fun setupViews(savedState: Bundle?) {
        findViewById<SwipeRefreshLayout>(R.id.srl_history)?.isEnabled = false
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_history)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_history)?.adapter = adapter

        adapter.setEmptyState(
            EmptyStateModel(
                R.drawable.il_still_nodataorderglobal,
                R.string.label_orders_not_found_title,
                R.string.label_orders_not_found_description
            )
        )

        setupRefresh()
        // A value already held wins over the saved one.
        paging = paging ?: savedState?.getInt("PAGING")
        // An empty list or unknown page triggers a reload from the start; otherwise only the
        // scroll listener is restored.
        if (adapter.items.isEmpty() || paging == null) {
            loadFirstPage()
        } else {
            setupInfiniteScroll()
        }

        // The filter label opens the popup; the popup's choice flows back through filterState.
        findViewById<TextView>(R.id.tv_filter)?.setOnClickListener {
            this.filterPopup.show()
        }
    }

    /**
     * A failure on page 0 empties the list and shows an error whose retry clears the overlay and
     * reloads. A failure on a later page moves the counter back, e.g. a failed page 3 sets paging
     * to 2, so the next scroll asks for page 3 again.
     */
    private fun showError(error: Throwable) {
        when (paging) {
            0 ->
                handleError(error, {
                    adapter.clear()
                    adapter.notifyDataSetChanged()
                    findViewById<FrameLayout>(R.id.fl_state)?.apply {
                        showErrorState(errorScope = {
                            onRetry {
                                this@SelfhelpHistoryActivity.findViewById<FrameLayout>(R.id.fl_state)?.clearState()
                                loadFirstPage()
                            }
                        })
                    }
                })
            else -> {
                paging = paging?.let { it - 1 }
                setupInfiniteScroll()
            }
        }
    }

    private fun showOrders(it: PaginatedOrders) {
        // Expired orders are dropped unless the "expired" filter is active.
        adapter.addAll(when (filterState) {
            "expired" -> it.orders
            else -> it.orders.filterNot { it.status == "expired" }
        })

        // Only a non-empty page installs the scroll listener, so paging goes no further after a
        // page that returns no orders. The filter label is hidden only when no filter is set and
        // the list is empty, so an active filter can still be changed.
        when {
            it.orders.isNotEmpty() -> {
                findViewById<TextView>(R.id.tv_filter)?.visibility = View.VISIBLE
                setupInfiniteScroll()
            }
            filterState.isEmpty() && adapter.items.isEmpty() -> findViewById<TextView>(
                R.id.tv_filter
            )?.visibility = View.GONE
            else -> findViewById<TextView>(R.id.tv_filter)?.visibility = View.VISIBLE
        }
    }

    /**
     * The position must equal itemCount - 3 exactly; with 20 items, the load fires when item 17 is
     * the last visible one.
     */
    private fun setupInfiniteScroll() {
        // The next page is requested once the list is scrolled three items before its end
        findViewById<RecyclerView>(R.id.rv_history)?.setOnLoadMoreListener(
            lastItemPredicate = { layoutManager?.findLastVisibleItemPosition() == adapter.itemCount - 3 },
            onLoadMore = { loadNextPage() }
        )
    }

    /**
     * Pull-to-refresh always restarts from page 0 with the current filter.
     */
    private fun setupRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.srl_history)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.srl_history)?.apply {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadFirstPage()
                }
            })
        }
    }

    /**
     * Turns the loading flag into the adapter's load-more state values, 3 while loading and 0
     * otherwise.
     */
    private fun setPageStatus(isLoading: Boolean) {
        this.adapter.setLoadMoreState(if (isLoading) {
            3
        } else {
            0
        })
    }

    /**
     * The detail intent comes from the injected navigator, given only the order id.
     */
    override fun onOrderSelected(orderId: String) {
        startActivity(orderNavigator.getOrderDetailIntent(this, orderId))
    }

    /**
     * setContentView must run before setupToolbar and setupViews, since both look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_history)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        setupViews(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's home arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    companion object Launcher {

        /**
         * Carries no extras; the screen starts unfiltered at page 0.
         */
        fun createIntent(context: Context) =
            Intent(context, SelfhelpHistoryActivity::class.java)
    }
}
