/*
 * Shows the price list for one operator, picked by the product type, operator code and operator
 * name extras that createIntent puts on the intent. onCreate attaches a single lazily built
 * adapter to the RecyclerView. Each onStart chooses the source: product type "transfer" uses
 * getTransferPrices, and any other value uses getOperatorPrices, both keyed by the operator code.
 * Every Resource the source emits goes to showLoading, showProducts or showError, and the error
 * path installs a retry that makes the same choice again. pricesLiveData keeps the current
 * subscription, so each reload detaches the old observers before it subscribes again.
 */
package com.ixrozo.android.pos.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.modules.pos.ppob.BluetoothViewModel
import app.modules.pos.ppob.price.model.OperatorPriceList
import app.modules.pos.product.list.ui.ppob.adapter.item.OperatorPriceItem
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.recharge.adapter.OperatorPriceAdapter
import com.ixrozo.android.recharge.util.handleActivityResult
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSOperatorPricePPOBActivity : AppCompatActivity() {

    private val viewModel: BluetoothViewModel by viewModel()

    /**
     * Holds the LiveData being observed so the next load, from onStart or a retry, can remove its
     * observers first; without it every return to the foreground would add another observer, and
     * each result would be rendered once per observer.
     */
    private var pricesLiveData: LiveData<Resource<OperatorPriceList>>? = null

    /**
     * Built on first access with an empty mutable list and reused across every reload, which is
     * why showProducts clears it before adding.
     */
    private val adapter by lazy {
        OperatorPriceAdapter(mutableListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_operator_price_ppob)
        setupToolbar()
        supportActionBar?.title = intent.getStringExtra(EXTRA_OPERATOR_NAME)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_pos_product)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_pos_product)?.addItemDecoration(
            DividerItemDecoration(this, layoutManager.orientation))
        findViewById<RecyclerView>(R.id.rv_pos_product)?.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so prices reload on every return;
        // the comparison is exact and case-sensitive, so any other value, including a missing
        // extra, takes the loadPrices branch.
        val productType = intent.getStringExtra(EXTRA_PRODUCT_TYPE)
        // Transfer products load their prices through a separate source
        if (productType != "transfer") {
            loadPrices(intent.getStringExtra(EXTRA_OPERATOR_CODE))
        } else {
            observeOperator()
        }
    }

    /**
     * The toolbar up arrow acts like a back press and is consumed by returning true; all other
     * items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Mirrors loadPrices, but reads the operator code from the intent itself and asks
     * getTransferPrices; observing with this activity as lifecycle owner ties delivery to its
     * lifecycle.
     */
    private fun observeOperator() {
        val operatorCode = intent.getStringExtra(EXTRA_OPERATOR_CODE)
        pricesLiveData?.removeObservers(this)
        viewModel.getTransferPrices(operatorCode).also { pricesLiveData = it }.observe(this, Observer<Resource<OperatorPriceList>> {
            when {
                // Resource values of any other subtype match no branch and are ignored.
                it is Resource.Loading -> showLoading(it.isLoading)
                it is Resource.Success -> showProducts(it.data)
                it is Resource.Failure -> showError(it.error)
            }
        })
    }

    private fun loadPrices(category: String) {
        pricesLiveData?.removeObservers(this)
        viewModel.getOperatorPrices(category).also { pricesLiveData = it }.observe(this, Observer<Resource<OperatorPriceList>> {
            when {
                it is Resource.Loading -> showLoading(it.isLoading)
                it is Resource.Success -> showProducts(it.data)
                it is Resource.Failure -> showError(it.error)
            }
        })
    }

    /**
     * Rebuilds the whole list on each Success: clear, add, then notifyDataSetChanged for a full
     * rebind. Each price becomes an OperatorPriceItem that carries the product type and operator
     * code from the intent, and an entry whose imageUrl is null uses the list-level imageUrl, so
     * an entry with null under a list image X shows X.
     */
    private fun showProducts(products: OperatorPriceList) {
        val productType = intent.getStringExtra(EXTRA_PRODUCT_TYPE)
        adapter.clearItems()
        adapter.addItems(products.prices.map {
            OperatorPriceItem(productType,
                intent.getStringExtra(EXTRA_OPERATOR_CODE),
                it.code,
                it.name,
                it.description,
                it.originalPrice,
                it.price,
                it.imageUrl ?: products.imageUrl)
        })
        adapter.notifyDataSetChanged()
    }

    /**
     * The block passed to handleError puts the adapter in state 2. It also sets a retry that
     * reloads the prices from the same source, with the same operator code from the intent.
     */
    private fun showError(e: Throwable) {
        handleError(e) {
            adapter.setState(2)
            adapter.setOnRetryClick {
                if (intent.getStringExtra(EXTRA_PRODUCT_TYPE) == "transfer") observeOperator()
                else loadPrices(intent.getStringExtra(EXTRA_OPERATOR_CODE))
            }
        }
    }

    private fun showLoading(isLoading: Boolean) {
        adapter.setState(if (isLoading) 1 else 0)
    }

    /**
     * The extra keys are private to this class; createIntent writes all three, and the activity
     * reads operatorName for the title, productType for the source choice and items, and
     * operatorCode for loading and items.
     */
    companion object IntentFactory {
        private const val EXTRA_PRODUCT_TYPE = "PRODUCT_TYPE"
        private const val EXTRA_OPERATOR_CODE = "OPERATOR_CODE"
        private const val EXTRA_OPERATOR_NAME = "OPERATOR_NAME"

        fun createIntent(
            context: Context,
            productType: String,
            operatorCode: String,
            operatorName: String
        ): Intent {
            return Intent(context, POSOperatorPricePPOBActivity::class.java).apply {
                putExtra(EXTRA_PRODUCT_TYPE, productType)
                putExtra(EXTRA_OPERATOR_CODE, operatorCode)
                putExtra(EXTRA_OPERATOR_NAME, operatorName)
            }
        }
    }
}
