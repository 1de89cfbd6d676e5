/*
 * Shows the user's loan mutation history as a pull-to-refresh RecyclerView, with loading, empty
 * and error states drawn over fl_main. onCreate sets the layout, then runs setupList to attach the
 * toolbar, item spacing and adapter. getData then subscribes to TermsViewModel.getMutations() and
 * routes each Resource to setLoading, showItems or showError. showItems fills the adapter or shows
 * the empty state, and showError offers a retry that calls getData again. Tapping an item hands
 * its message to the injected RechargeViewModel for display.
 */
package com.ixrozo.android.loan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.clearState
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError as hideErrorState
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingState
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.extension.showError as showErrorState
import com.ixrozo.android.arch.extension.showLoading as showLoadingState
import com.ixrozo.android.base.presentation.widget.decoration.OffsetItemDecoration
import com.ixrozo.android.loan.adapter.LoanMutationAdapter
import com.ixrozo.android.recharge.util.setupToolbar
import core.modules.common.ext.dpToPx
import core.feature.loan.presentation.TermsViewModel
import shared.base.feature.loan.model.LoanMutation
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoanMutationActivity : AppCompatActivity() {
    /**
     * The adapter is created on first use in setupList, so every later setItems call reaches this
     * same instance.
     */
    private val adapter by lazy { LoanMutationAdapter() }
    // Resolved from the DI container with this activity as the view model owner
    private val viewModel: TermsViewModel by viewModel()
    // Resolved from the root scope of the DI container
    private val toaster: RechargeViewModel by inject()


    private fun setupList() {
        setupToolbar()
        // Every item gets 8dp on the left, right and top, and only the last item also gets 8dp at
        // the bottom. With 3 items, position 2 equals itemCount - 1, so the list ends with an 8dp
        // margin, while the top offsets keep the gaps between items at 8dp.
        findViewById<RecyclerView?>(R.id.rv_list)?.addItemDecoration(OffsetItemDecoration { position, itemCount, outRect ->
            outRect.left = dpToPx(8, this).toInt()
            outRect.right = dpToPx(8, this).toInt()
            outRect.top = dpToPx(8, this).toInt()
            if (position == itemCount - 1) {
                outRect.bottom = dpToPx(8, this).toInt()
            }
        })
        findViewById<RecyclerView?>(R.id.rv_list)?.adapter = adapter
        // Each click carries the tapped LoanMutation, and only its message is used.
        adapter.setOnItemClickListener {
            displayMessage(it.message)
        }

    }

    private fun getData() {
        // Each call builds a new observer and registers it with this activity as lifecycle owner,
        // so getData is also the reload path for retry and pull-to-refresh.
        val listener = Observer<Resource<List<LoanMutation>>> {
            when (it) {
                is Resource.Loading -> setLoading(it.isLoading)
                is Resource.Success -> showItems(it.data)
                is Resource.Failure -> showError(it.error)
            }
        }

        viewModel.getMutations().observe(this, listener)
    }

    private fun displayMessage(message: String) {
        toaster.showMessage(this, message)
    }


    private fun showError(error: Throwable) {
        // The block passed to handleError draws an error state with a retry action on fl_main.
        // Retry removes that state before reloading, so the loading state can be shown in its
        // place.
        handleError(error) {
            findViewById<FrameLayout?>(R.id.fl_main)?.showErrorState {
                onRetry {
                    findViewById<FrameLayout?>(R.id.fl_main)?.hideErrorState()
                    getData()
                }
            }
        }
    }

    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<FrameLayout?>(R.id.fl_main)
                ?.showLoadingState(R.layout.layout_loading_default_list)
        } else {
            // Ending a load also stops the swipe spinner, which is how a pull-to-refresh that
            // calls getData finishes.
            findViewById<SwipeRefreshLayout?>(R.id.srl_refresh)?.isRefreshing = false
            findViewById<FrameLayout?>(R.id.fl_main)
                ?.hideLoadingState()
        }
    }

    private fun showItems(items: List<LoanMutation>) {
        // The refresh listener is attached only on success, so pull-to-refresh does nothing until
        // the first list has loaded; later successes replace the same listener.
        findViewById<SwipeRefreshLayout?>(R.id.srl_refresh)?.setOnRefreshListener(::getData)
        // An empty list shows the not-found illustration and a prompt to transact with loan
        // credit, and it leaves the adapter untouched.
        if (items.isEmpty()) {
            findViewById<FrameLayout?>(R.id.fl_main)
                ?.showEmptyState(
                    R.drawable.il_still_notfoundglobal,
                    getString(R.string.label_sorry_data_not_found),
                    getString(R.string.label_please_transaction_with_loan_credit)
                )
        } else {
            // A non-empty list first clears the state on fl_main, then hands the items to the
            // adapter.
            findViewById<FrameLayout?>(R.id.fl_main)
                ?.clearState()
            adapter.setItems(items)
        }


    }


    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoanMutationActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refresh_list)
        setupList()
        getData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home is mapped to back and reported as consumed; any other item falls through to the
        // default handling.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
