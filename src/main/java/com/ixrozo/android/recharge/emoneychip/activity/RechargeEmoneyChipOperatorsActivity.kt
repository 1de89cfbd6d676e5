/*
 * Shows the operators for the product type passed in the launching intent and opens the recharge
 * screen for whichever operator is tapped. onCreate attaches a lazily built OperatorAdapter,
 * backed by the shared operators list, to the RecyclerView. fetchOperators observes the view
 * model's result and turns Loading, Success and Failure into adapter states or list contents. The
 * activity also implements WidgetPresenter.Callbacks (showLoading, showRetryState, onRetry), and
 * onStart starts that presenter. The "PRODUCT_TYPE" extra that Navigator.createIntent writes is
 * read again at each navigation.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import core.common.base.navigation.ViewModelFactory
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.base.presentation.item.MetaItem
import com.ixrozo.android.recharge.RechargeEmoneyChipViewModel
import com.ixrozo.android.recharge.common.adapter.OperatorAdapter
import com.ixrozo.android.recharge.common.item.OperatorItem
import com.ixrozo.android.recharge.common.model.OperatorsResponse
import com.ixrozo.android.recharge.util.setup
import com.ixrozo.android.widget.WidgetPresenter
import lib.core.base.navigation.RechargeViewModel
import kotlinx.android.synthetic.main.activity_recharge_emoney_chip_operators.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RechargeEmoneyChipOperatorsActivity : AppCompatActivity(), WidgetPresenter.Callbacks {

    // view model
    private val viewModel: RechargeEmoneyChipViewModel by viewModel()

    // data source
    private val operators by lazy {
        // showOperators clears and refills this same list in place, then calls
        // notifyDataSetChanged.
        ArrayList<MetaItem>()
    }

    // adapter
    private val adapter by lazy {
        OperatorAdapter(operators)
    }

    // presenter
    private val presenter by lazy { WidgetPresenter(this, this) }

    private fun fetchOperators() {
        // The launching intent must carry PRODUCT_TYPE, because a missing extra makes this
        // assignment to a non-null String throw.
        val type: String = intent.getStringExtra("PRODUCT_TYPE")
        // The observer is bound to this activity's lifecycle. Loading sets adapter state 1 while
        // in progress and 0 when done, Success replaces the list, and Failure goes through
        // handleError to showError.
        viewModel.loadOperators(type).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> adapter.setLoadingState(if (resource.isLoading) 1 else 0)
                is Resource.Success -> showOperators(resource.data)
                is Resource.Failure -> handleError(resource.error) { showError(it) }
            }
        })
    }

    private fun showError(e: Throwable) {
        // State 2 is set only on failure. The retry callback calls fetchOperators again, which
        // requests and observes a new load.
        adapter.setLoadingState(2)
        adapter.setRetryCallback { fetchOperators() }
    }

    private fun showOperators(data: OperatorsResponse) {
        operators.clear()
        operators.addAll(data.operators().map {
            // Each item's click callback receives the selected operator and builds a
            // RechargeViewModel through ViewModelFactory to create the next screen's intent,
            // passing the product type along.
            OperatorItem(it.code(), it.name(), it.image()) { selectedOperator ->
                val rechargeViewModel = ViewModelFactory(application).create(RechargeViewModel::class.java)
                val type: String = intent.getStringExtra("PRODUCT_TYPE")
                startActivity(rechargeViewModel.createIntent(this, type, selectedOperator))
            }
        })
        adapter.notifyDataSetChanged()
    }

    override fun showLoading(b: Boolean) {
        // The synthetic view reference is nullable, so nothing happens if the container is absent
        // from the layout.
        if (b) rl_layout_loading_default_list?.also { ViewStateUtils.showLayout(it, R.layout.layout_loading_default_list) }
        else rl_layout_loading_default_list?.also { ViewStateUtils.hideLayout(it) }
    }

    override fun onRetry() = fetchOperators()

    override fun showRetryState() {
        rl_layout_loading_default_list?.also {
            // Inside the error scope, the retry action removes the error layout and restarts the
            // presenter, repeating what onStart does.
            ViewStateUtils.withErrorScope(it) {
                withRetry {
                    rl_layout_loading_default_list?.also { ViewStateUtils.removeLayout(it) }
                    presenter.start()
                }
            }
        }
    }

    companion object Navigator {

        /**
         * rechargeNo may be null and is written to the extra as given.
         */
        fun createIntent(context: Context, productType: String, rechargeNo: String?) =
            Intent(context, RechargeEmoneyChipOperatorsActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("RECHARGE_NO", rechargeNo)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_emoney_chip_operators)
        setup()
        // The divider follows the layout manager's orientation, so it stays consistent with the
        // list direction.
        rv_operators?.also { recyclerView ->
            val layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.layoutManager = layoutManager
            val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context, layoutManager.orientation
            )
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView.adapter = adapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_operator_chooser, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home button is handled first and returns immediately; any other item falls through
        // to the second when.
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return when (item?.itemId) {
            R.id.action_pricelist -> {
                val rechargeViewModel = ViewModelFactory(application).create(RechargeViewModel::class.java)
                val type: String = intent.getStringExtra("PRODUCT_TYPE")
                // The price-list screen gets the same product type that was used to load the
                // operators.
                startActivity(rechargeViewModel.createPricelistIntent(this, type))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the presenter starts again each time the screen becomes
        // visible.
        presenter.start()
    }
}
