/*
 * Shows the list of mutations for one loan, identified by the id passed in through createIntent.
 * onCreate inflates the swipe-refresh list layout, attaches a MutationAdapter to the RecyclerView
 * and calls getData. getData observes the view model's mutations stream and sends each Resource
 * state to a handler: loading toggles the placeholder, success replaces the adapter's rows, and
 * failure shows an error view whose retry fetches again.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError as handle
import com.ixrozo.android.arch.extension.hideError as hide
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.android.base.presentation.DividerItemDecoration as ListDividerDecoration
import feature.common.loan.domain.model.MutationItem
import feature.common.loan.presentation.adapter.MutationAdapter
import core.feature.loan.presentation.TermsViewModel
import kotlinx.android.synthetic.main.layout_swipe_refresh_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoanMutationDetailActivity : AppCompatActivity() {

    companion object {
        private const val Intent_Key = "LOAN_ID"

        /**
         * The only place the LOAN_ID extra is written, so this activity must be started through
         * this intent for loanId to resolve.
         */
        fun createIntent(context: Context, loanId: String) =
            Intent(context, LoanMutationDetailActivity::class.java).apply {
                putExtra(Intent_Key, loanId)
            }
    }

    private val viewModel: TermsViewModel by viewModel()
    private val adapter by lazy { MutationAdapter() }
    /**
     * Read on first use inside getData; the !! makes a missing extra throw there rather than
     * request mutations for a null id.
     */
    private val loanId by lazy { intent?.getStringExtra(Intent_Key)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_swipe_refresh_list)
        setupRecyclerView()
        getData()
    }

    /**
     * Treats the toolbar Up arrow as a back press and consumes the event; every other item falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?) =
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun setupRecyclerView() {
        setup()
        recycler_view?.run {
            layoutManager = LinearLayoutManager(this@LoanMutationDetailActivity)
            addItemDecoration(ListDividerDecoration(this@LoanMutationDetailActivity, 1))
            // The this@ qualifier is required because inside run a bare adapter would resolve to
            // the RecyclerView's own property and assign it to itself.
            adapter = this@LoanMutationDetailActivity.adapter
        }
    }

    private fun getData() {
        // Each call registers an observer bound to this activity's lifecycle, and the same call
        // serves as the refresh and retry entry point.
        viewModel.mutations(loanId).observe(this, {
            when (it) {
                is Resource.Loading -> onLoadingChanged(it.isLoading)
                is Resource.Success -> onDataReceived(it.data)
                is Resource.Failure -> onErrorReceived(it.error)
            }
        })
    }

    private fun onDataReceived(list: List<MutationItem>) {
        // Pull-to-refresh is wired only after the first successful load, so the gesture cannot
        // trigger getData before any data has arrived.
        swipe_refresh_layout?.run { setOnRefreshListener(::getData) }
        adapter.apply {
            // Existing rows are cleared before the new list is set, so each success shows only the
            // latest result.
            clear()
            setItems(list)
        }
    }

    private fun onErrorReceived(e: Throwable) {
        // Retry hides the error view before fetching again, so the loading placeholder can take
        // its place.
        handle(e) {
            lytError?.showError {
                onRetry {
                    lytError?.hide()
                    getData()
                }
            }
        }
    }

    private fun onLoadingChanged(loading: Boolean) {
        if (loading) lytError?.showLoading(R.layout.layout_loading_default_list)
        else {
            // When loading ends, this also stops the spinner that a pull-to-refresh left running.
            swipe_refresh_layout?.isRefreshing = false
            lytError?.hideLoading()
        }
    }
}
