/*
 * Lists prices for the operator type passed as an intent extra. "transfer" reads the transfer
 * price list and any other value reads that operator's list. Data loads on every onStart and on
 * pull-to-refresh, and each Resource state goes to a loading overlay, the recycler list or an
 * error state with a retry. Pull-to-refresh stays disabled until the first successful load has
 * filled the list.
 */
package com.ixrozo.android.pricelist.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.feature.pricelist.PriceListViewModel
import app.common.feature.pricelist.adapter.PriceListAdapter
import app.common.feature.pricelist.model.PriceItem
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils as ViewUtils
import com.ixrozo.android.base.presentation.ItemDividerDecoration
import com.ixrozo.android.recharge.util.ToolbarHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

class PriceListActivity : AppCompatActivity() {

    companion object Launcher {

        /**
         * "OPERATOR_TYPE" is the key loadData reads back.
         */
        fun createIntent(context: Context, operatorType: String): Intent {
            with(Intent(context, PriceListActivity::class.java)) {

                putExtra("OPERATOR_TYPE", operatorType)

                return this
            }
        }
    }

    private val viewModel: PriceListViewModel by viewModel()

    /**
     * Created once and reused across loads; showItems replaces its contents each time.
     */
    private val adapter = PriceListAdapter(listOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_pricelist)

        ToolbarHelper.setupToolbar(this)

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.priceListRefreshLayout)

        // Stays off until showItems runs, so the user cannot pull before any data has arrived.
        refreshLayout.isEnabled = false

        refreshLayout.setOnRefreshListener { loadData() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // Loading in onStart reloads each time the screen returns to the foreground, and every
        // call attaches another observer.
        loadData()
    }

    private fun loadData() {
        // A missing extra or null intent becomes an empty string, which falls to the else branch
        // and requests prices for "".
        when (intent?.getStringExtra("OPERATOR_TYPE").orEmpty()) {
            "transfer" -> observeTransfer()
            else -> observeOperatorPrices(intent?.getStringExtra("OPERATOR_TYPE").orEmpty())
        }
    }

    private fun observeTransfer() {
        viewModel.getTransferPriceList().observe(this, Observer {
            when (it) {
                is Resource.Loading -> showLoading(it.isLoading)
                is Resource.Success -> showItems(it.data)
                is Resource.Failure -> showError(it.error)
            }
        })
    }

    private fun observeOperatorPrices(operatorType: String) {
        viewModel.getPriceList(operatorType).observe(this, Observer {
            when (it) {
                is Resource.Loading -> showLoading(it.isLoading)
                is Resource.Success -> showItems(it.data)
                is Resource.Failure -> showError(it.error)
            }
        })
    }

    private fun showError(e: Throwable) {
        // On retry, loadData starts first and then the error layout is cleared, so the loading
        // layout can replace it.
        ErrorHandler.handle(this, e, {
            val layout = findViewById<FrameLayout>(R.id.priceListContainer)

            ViewUtils.showErrorState(layout) {
                setActionText(getString(R.string.try_again))
                setAction {
                    loadData()
                    ViewUtils.clearLayout(layout)
                }
            }
        })
    }

    /**
     * True shows the loading layout inside the container. False hides it and also stops the swipe
     * spinner, which ends a pull-to-refresh.
     */
    private fun showLoading(loading: Boolean) {
        val layout = findViewById<FrameLayout>(R.id.priceListContainer)

        if (loading) {
            ViewUtils.showLayout(layout, R.layout.layout_loading_default_detail)
        } else {
            ViewUtils.hideLayout(layout)
            val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.priceListRefreshLayout)
            refreshLayout.isRefreshing = false
        }
    }

    private fun showItems(list: List<PriceItem>) {

        // Clearing before adding replaces the list instead of appending a duplicate set on every
        // reload.
        with(adapter) {

            clearItems()

            addItems(list)

            setupRecyclerView()

            findViewById<SwipeRefreshLayout>(R.id.priceListRefreshLayout).isEnabled = true
        }
    }

    private fun setupRecyclerView() {

        val recyclerView = findViewById<RecyclerView>(R.id.priceListRecycler)

        with(LinearLayoutManager(this)) {

            recyclerView.layoutManager = this

            // Without this guard each reload would add another divider, stacking them between
            // rows.
            if (recyclerView.itemDecorationCount == 0) {
                // orientation is the new LinearLayoutManager's, vertical by default.
                recyclerView.addItemDecoration(ItemDividerDecoration(this@PriceListActivity, orientation))
            }
        }

        recyclerView.adapter = adapter
    }
}
