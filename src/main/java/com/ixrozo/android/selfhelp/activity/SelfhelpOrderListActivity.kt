/*
 * Shows a paged, filterable list of orders for the product type passed in the launching intent.
 * loadOrders asks the view model for one page and observes the result. The first page drives the
 * full-screen loading and error views and replaces the list; later pages only change the adapter
 * footer. currentPage is shared state: a filter change, swipe refresh or retry resets it to 0, and
 * only a successful page with items advances it. Swipe refresh and pagination are wired up only
 * after a successful load, and a detail screen that returns RESULT_OK also closes this screen with
 * RESULT_OK.
 */
package com.ixrozo.android.selfhelp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handle
import com.ixrozo.android.arch.extension.hide
import com.ixrozo.android.arch.extension.show
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLayout
import com.ixrozo.android.base.presentation.attach
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.entity.OrderItemViewEntity
import com.ixrozo.android.widget.ItemClickListener
import com.ixrozo.android.widget.filter.FilterPopup as FilterDialog
import lib.core.base.navigation.RechargeViewModel
import com.ixrozo.android.selfhelp.adapter.SearchAdapter
import kotlinx.android.synthetic.main.activity_selfhelp_order_list.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.properties.Delegates

class SelfhelpOrderListActivity : AppCompatActivity(), ItemClickListener {

    private val orderViewModel: SelfhelpViewModel by viewModel()

    private val orderRepository: RechargeViewModel by inject()

    /**
     * Built on first use with an empty list and this activity as click listener, so taps on rows
     * arrive in onItemClick.
     */
    private val adapter: SearchAdapter by lazy {
        SearchAdapter(arrayListOf(), this)
    }

    /**
     * Picking an option maps its radio id to filterState. An empty string means no status filter,
     * and any unknown id also falls back to it.
     */
    private val filterDialog by lazy {
        FilterDialog(this, FilterDialog.Config(
                title = "Filter Status",

                options = listOf(
                        R.id.rb_status_all to getString(R.string.label_all_transaction),
                        R.id.rb_status_expired to getString(R.string.label_status_expired)
                ),

                defaultRadioId = R.id.rb_status_all,

                onOptionSelected = {
                    filterState = when (it) {
                        R.id.rb_status_all -> ""
                        R.id.rb_status_expired -> "expired"
                        else -> ""
                    }
                }
        ))
    }

    private var layoutManager: LinearLayoutManager? = null

    /**
     * The reload, badge update and dialog hide run only when the value actually changes, so
     * picking the current option again does nothing. For example, "" to "expired" reloads page 0
     * and shows the red oval, and "expired" to "" reloads and removes it.
     */
    private var filterState: String by Delegates.observable("") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // The reset comes before the load so that the request is for page 0 and the success
            // branch clears the old rows.
            currentPage = 0
            loadOrders(page = currentPage)

            tv_filter_status?.apply {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_action_filter_white, 0, if (newValue.isNotEmpty()) R.drawable.shape_red_oval else 0, 0)
            }

            filterDialog.hide()
        }
    }

    /**
     * Index of the next page to request. It rises by one after each successful page that has
     * items.
     */
    private var currentPage = 0

    private fun loadOrders(page: Int) {
        // Each call observes a fresh result with this activity as lifecycle owner, passing the
        // current filter, the page and the product type from the intent.
        orderViewModel.fetchOrders(filterState, page, intent.getStringExtra(PRODUCT_TYPE).toString()).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // For later pages the list stays visible and only the footer state changes.
                    // Only the first page swaps the container between the loading layout and the
                    // content.
                    if (page != 0) {
                        adapter.footerState = if (it.isLoading) 3 else 0
                    } else {
                        fl_container?.hide()

                        if (it.isLoading) {
                            fl_container?.showLayout(R.layout.layout_loading_default_list)
                        } else {
                            fl_container?.show()
                        }
                    }

                    // Stops the refresh spinner on every loading update, whether or not a swipe
                    // started the load.
                    srl_support_list.isRefreshing = false
                }
                is Resource.Failure -> {
                    // Errors that handle does not cover clear the list and show an error view. Its
                    // retry hides the view and starts again from page 0.
                    handle(it.error, onUncaught = {
                        adapter.clear()
                        adapter.notifyDataSetChanged()

                        fl_container?.showError {
                            retry {
                                fl_container?.hide()
                                currentPage = 0
                                loadOrders(0)
                            }
                        }
                    }) {
                        // no extra handling for common errors
                    }
                }
                is Resource.Success -> {

                    // A first-page result replaces the old rows, for example after a filter change
                    // or a refresh.
                    if (page == 0) {
                        adapter.clear()
                        adapter.notifyDataSetChanged()
                    }

                    // Swipe refresh stays disabled from onCreate until a load succeeds.
                    setupSwipeRefresh()
                    adapter.addItems(it.data.items)

                    // An empty page leaves currentPage as it was and skips attachPagination. For
                    // example, if pages 0 and 1 have items, currentPage becomes 2, and an empty
                    // page 2 keeps it at 2.
                    if (it.data.items.isNotEmpty()) {
                        currentPage++

                        attachPagination()
                    }
                }
            }
        })
    }

    /**
     * Inside rv_list.run, `this` is the RecyclerView, so the activity's layoutManager and adapter
     * are named explicitly. With 20 items, the next page loads when position 19 is the last
     * visible one.
     */
    private fun attachPagination() {
        rv_list?.run {
            attach(condition = {
                this@SelfhelpOrderListActivity.layoutManager?.findLastVisibleItemPosition() == this@SelfhelpOrderListActivity.adapter.itemCount - 1
            }, invoker = {
                loadOrders(currentPage)
            })
        }
    }

    private fun setupSwipeRefresh() {
        srl_support_list?.apply {
            isEnabled = true
            setOnRefreshListener {
                currentPage = 0

                loadOrders(page = currentPage)
            }
        }
    }

    /**
     * Passes success from the detail screen back to whoever opened this list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_DETAIL_SELFHELP && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_order_list)

        ToolbarHelper.setup(this)

        srl_support_list?.isEnabled = false

        // The same manager is kept in a field for the end-of-list check in attachPagination.
        layoutManager = LinearLayoutManager(this)
        rv_list?.layoutManager = layoutManager
        rv_list?.adapter = adapter
        tv_filter_status?.setOnClickListener {
            filterDialog.show()
        }

        loadOrders(page = currentPage)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens the order detail for a result so that onActivityResult can close this screen on
     * success. The product name comes from the SUBJECT extra.
     */
    override fun onItemClick(orderItemViewEntity: OrderItemViewEntity) {
        startActivityForResult(orderRepository.createDetailIntent(
                context = this,
                orderId = orderItemViewEntity.orderId,
                productType = intent.getStringExtra(PRODUCT_TYPE).toString(),
                productName = intent.getStringExtra(SUBJECT).toString(),
                productCode = orderItemViewEntity.productInfo?.code.toString()
        ), REQ_DETAIL_SELFHELP)
    }

    companion object {

        private const val PRODUCT_TYPE = "PRODUCT_TYPE"
        private const val SUBJECT = "SUBJECT"
        private const val REQ_DETAIL_SELFHELP = 10004

        /**
         * The extra keys are private, so callers must use this factory to supply the product type
         * and subject.
         */
        fun createIntent(context: Context, productType: String, subject: String) = Intent(context, SelfhelpOrderListActivity::class.java).apply {
            putExtra(PRODUCT_TYPE, productType)
            putExtra(SUBJECT, subject)
        }
    }
}
