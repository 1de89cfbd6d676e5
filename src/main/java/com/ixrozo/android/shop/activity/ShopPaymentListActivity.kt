/*
 * Shows the user's shop payments as a paged list and reloads page one on every resume and on every
 * swipe-to-refresh. loadFirstPage replaces the adapter's items and, if that page is not empty,
 * passes paginate a last-item-visible check together with loadNextPage. loadNextPage appends the
 * items it gets and rolls the shared page counter back if the request fails. Each ShopPayment
 * becomes a PaymentItem that carries click lambdas for copying the id and for opening a
 * confirmation screen picked by payment method. The page_route extra decides whether back rebuilds
 * a task stack ending at ShopMainActivity or just pops this screen.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showSnackbar as showInfo
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.handleLoadMore as paginate
import com.ixrozo.android.base.presentation.recyclerview.decoration.OffsetItemDecoration
import com.ixrozo.android.base.ui.adapter.setItemList as setItems
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.data.ShopPayment
import com.ixrozo.android.shop.ui.item.PaymentItem
import kotlinx.android.synthetic.main.activity_shop_payment_list.*
import n.j.c.c.BackConfirmDialog
import lib.core.base.navigation.RechargeViewModel
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList

class ShopPaymentListActivity : AppCompatActivity() {

    /**
     * For the default route 0 the intent also gets NEW_TASK and CLEAR_TASK, so this screen starts
     * in a fresh task. That is why onBackPressed rebuilds the back stack itself for route 0.
     */
    companion object IntentFactory {
        /**
         * @param pageRoute : to check this activity from where
         */
        fun newIntent(context: Context, pageRoute: Int = 0): Intent {
            val intent = Intent(context, ShopPaymentListActivity::class.java).apply {
                putExtra("page_route", pageRoute)
            }
            if (pageRoute == 0) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            return intent
        }
    }

    /**
     * Read from the page_route extra in onCreate. onBackPressed handles only 0 and 1; any other
     * value matches no branch, so back does nothing.
     */
    private var pageRoute: Int = 0
    private val adapter by lazy { FastItemAdapter<IItem<out RecyclerView.ViewHolder>>() }
    /**
     * Inside with(rv_payment), a bare adapter or layoutManager refers to the RecyclerView's own
     * property. These getters give a name for the activity's instances there.
     */
    private val adapterOf: FastItemAdapter<IItem<out RecyclerView.ViewHolder>> get() = adapter
    private val viewModel by viewModel<ShopViewModel>()
    /**
     * One-based page number shared by both loaders. loadFirstPage resets it to 1.
     */
    private var page: Int = 1
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }
    private val layoutManagerOf: LinearLayoutManager get() = layoutManager
    /**
     * Supplies the home intent used to rebuild the back stack for route 0.
     */
    private val preferences: RechargeViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_payment_list)

        setupToolbar()

        pageRoute = intent.getIntExtra("page_route", 0)

        // recycler view
        with(rv_payment) {
            layoutManager = layoutManagerOf
            adapter = adapterOf
            // Adds 4dp of space above the first row and below the last row. With a single row,
            // both offsets apply to it.
            addItemDecoration(
                OffsetItemDecoration { position, count, outRect ->
                    outRect.top = if (position == 0) BackConfirmDialog.dpToPx(4, this@ShopPaymentListActivity).toInt() else 0
                    outRect.bottom = if (position == count - 1) BackConfirmDialog.dpToPx(4, this@ShopPaymentListActivity).toInt() else 0
                }
            )
        }

        // swipe refresh
        with(srl_payment) {
            isEnabled = true
            // Refresh just reloads page one. The spinner is cleared in the Loading branches of the
            // observer.
            setOnRefreshListener { loadFirstPage() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume rather than onCreate refreshes the list, and resets paging, each
        // time the user comes back to this screen.
        loadFirstPage()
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

    override fun onBackPressed() {
        when (pageRoute) {
            0 -> {
                // Route 0 rebuilds the stack as Home's parents, the home intent, then
                // ShopMainActivity created with 1, and finishes this activity.
                val parentHomeIntent = preferences.homeIntent(this)
                val prevIntent = ShopMainActivity.createIntent(this, 1)
                TaskStackBuilder
                    .create(this)
                    .addParentStack(HomeActivity::class.java)
                    .addNextIntent(parentHomeIntent)
                    .addNextIntent(prevIntent)
                    .startActivities()
                finish()
            }
            1 -> super.onBackPressed()
        }
    }

    /**
     * Each call observes a new result from getPayments(page). While loading, the swipe spinner is
     * stopped so only the full-screen loading layout shows.
     */
    private fun loadFirstPage() {
        page = 1
        viewModel
            .getPayments(page)
            .observe(this, Observer { status ->
                when (status) {
                    is Resource.Loading -> {
                        if (status.isLoading) {
                            srl_payment.isRefreshing = false
                            fl_parent.showLoading(R.layout.layout_loading_order_list)
                        } else {
                            srl_payment.isRefreshing = false
                            fl_parent.hideLoading()
                        }
                    }
                    is Resource.Success -> {
                        val payments = status.data
                        // The first page replaces all rows. If it is empty, pagination is never
                        // attached, so scrolling never asks for page 2.
                        adapterOf.setItems(payments.toPaymentItems())
                        if (payments.isNotEmpty()) {
                            attachPagination()
                        }
                    }
                    is Resource.Failure -> {
                        val error = status.error
                        // The block shows an error view whose retry hides that view and starts
                        // loadFirstPage again from page 1.
                        handleError(error) {
                            fl_parent.showError {
                                onRetry {
                                    fl_parent.hideError()
                                    loadFirstPage()
                                }
                            }
                        }
                    }
                }
            })
    }

    private fun loadNextPage() {
        // Increments before the request, so `page` holds the last page asked for until a failure
        // rolls it back.
        page++
        viewModel
            .getPayments(page)
            .observe(this, Observer { status ->
                when (status) {
                    is Resource.Loading -> {
                        if (status.isLoading) {
                            srl_payment.isRefreshing = false
                            fl_parent.showLoading(R.layout.layout_loading_order_list)
                        } else {
                            srl_payment.isRefreshing = false
                            fl_parent.hideLoading()
                        }
                    }
                    is Resource.Success -> {
                        val payments = status.data
                        // Appends rows one at a time after the existing ones. An empty page
                        // appends nothing.
                        payments.toPaymentItems().forEach { payment ->
                            adapterOf.add(payment)
                        }
                    }
                    is Resource.Failure -> {
                        val error = status.error
                        // Rolls back so the next attempt asks for the same page again. For
                        // example, if page 3 fails, page returns to 2, and the re-attached
                        // pagination asks for page 3 on the next scroll to the end.
                        page--
                        handleError(error) {
                            attachPagination()
                        }
                    }
                }
            })
    }

    /**
     * Keeps the input order and sizes the list to the input up front. Each lambda captures its own
     * ShopPayment as it.
     */
    private fun List<ShopPayment>.toPaymentItems(): List<PaymentItem> {
        val items = ArrayList<PaymentItem>(size)
        forEach {
            val paymentId = it.id
            val paymentModified = it.modified
            val paymentDateModified = DateTime(paymentModified)
            val paymentTotalAmount = it.totalAmount
            val paymentPaymentAmount = it.paymentAmount
            val paymentVaNumber = it.vaNumber
            val paymentVaName = it.vaName
            val paymentChannelImageUrl = it.channelImageUrl
            val paymentStatus = it.status
            // Copies the payment id as text, not vaNumber, then shows the copy_payment_id message.
            val copyVaNumber = {
                BackConfirmDialog.copyToClipboard(this@ShopPaymentListActivity, it.id.toString())
                this@ShopPaymentListActivity.showInfo(getString(R.string.copy_payment_id))
            }
            // A paymentMethod of exactly "virtual_account" opens ShopPaymentConfirmActivity. Any
            // other value opens the bank transfer confirmation. Both get the payment id as a
            // string.
            val goConfirm = {
                val virtualAccount = it.paymentMethod
                if (virtualAccount == "virtual_account") {
                    startActivity(
                        ShopPaymentConfirmActivity.createIntent(this@ShopPaymentListActivity, it.id.toString())
                    )
                } else {
                    startActivity(
                        ShopBankTransferPaymentConfirmActivity.create(this@ShopPaymentListActivity, it.id.toString())
                    )
                }
            }
            items.add(
                PaymentItem(
                    it.paymentMethod,
                    paymentId,
                    paymentDateModified,
                    paymentTotalAmount,
                    paymentPaymentAmount,
                    paymentVaNumber,
                    paymentVaName,
                    paymentChannelImageUrl,
                    paymentStatus,
                    copyVaNumber,
                    goConfirm
                )
            )
        }
        return items
    }

    private fun attachPagination() {
        with(rv_payment) {
            paginate(
                {
                    // True when the last row is visible. For example, with 20 rows, position 19 on
                    // screen triggers loadNextPage.
                    layoutManagerOf.findLastVisibleItemPosition() == adapterOf.itemCount - 1
                },
                {
                    loadNextPage()
                }
            )
        }
    }
}
