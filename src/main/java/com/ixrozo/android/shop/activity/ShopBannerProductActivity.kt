/*
 * Shows a two-column grid of products for one banner, with a cart entry in the toolbar that
 * carries an item-count badge. The banner id and title arrive as intent extras built by launch,
 * and onCreate sets the title, wires the grid and starts the first load. Each load or cart
 * subscription first detaches the LiveData kept in a field, so reloads from onStart or retry never
 * stack observers. Resource states become loading, empty, default or error views on cl_parent, and
 * only Success touches the grid or badge.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideError as clearErrorState
import com.ixrozo.android.arch.extension.hideLoading as clearLoadingState
import com.ixrozo.android.arch.ext.handle
import com.ixrozo.android.arch.extension.clearState as setDefaultState
import com.ixrozo.android.arch.extension.showEmptyState as setEmptyState
import com.ixrozo.android.arch.extension.showError as setErrorState
import com.ixrozo.android.arch.extension.showLoading as setLoadingState
import com.ixrozo.android.recharge.util.init
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.ProductAdapter
import com.ixrozo.android.shop.model.ProductItem
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.extension.formatWithoutCurrencyKey as setCurrency
import kotlinx.android.synthetic.main.activity_shop_banner_product.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopBannerProductActivity : AppCompatActivity() {

    /**
     * Set only in onCreateOptionsMenu, so cart updates that arrive before the menu exists are
     * skipped by the safe call.
     */
    private var cartBadge: TextView? = null

    private val viewModel: ShopViewModel by viewModel()

    private val adapter by lazy { ProductAdapter() }

    /**
     * Holds the stream currently observed so the next load can remove its observer before
     * subscribing to a new one.
     */
    private var bannerProducts: LiveData<*>? = null

    private var cartSummary: LiveData<*>? = null

    companion object {
        /**
         * Returns the intent without starting it; the extra keys must match those read in onCreate
         * and loadProductsFromIntent.
         */
        fun launch(context: Context, bannerId: String, title: String): Intent {
            return Intent(context, ShopBannerProductActivity::class.java).apply {
                putExtra("BANNER_ID", bannerId)
                putExtra("TITLE", title)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_banner_product)
        init()

        val title = intent.getStringExtra("TITLE")
        // A missing or empty title falls back to the promo label.
        setTitle(if (!title.isNullOrEmpty()) title else getString(R.string.label_promo))
        setupRecyclerView()
        loadProductsFromIntent()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The custom action view takes its own clicks, so the cart is opened from the listener
        // below rather than from onOptionsItemSelected.
        menu?.findItem(R.id.action_costumer_service)?.setActionView(R.layout.action_view_shop_menu)
        menu?.findItem(R.id.action_costumer_service)?.actionView?.let { view ->
            cartBadge = view.findViewById(R.id.tv_notif)
            view.findViewById<TextView>(R.id.tv_item_name).apply {
                text = getString(R.string.label_options_menu_cart)
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this@ShopBannerProductActivity, R.drawable.ic_common_activity_trolley_white),
                    null
                )
            }
            view.setOnClickListener {
                startActivity(ShopCartActivity.createIntent(this@ShopBannerProductActivity))
            }
        }
        return super.onCreateOptionsMenu(menu)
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

    private fun setupRecyclerView() {
        rv_shop?.adapter = adapter
        rv_shop?.layoutManager = GridLayoutManager(this, 2)
        adapter.apply {
            onProductClickListener {
                openProductDetail(it.id)
            }
            // Adding from the grid also just opens the detail screen instead of adding to the cart
            // here.
            onProductAddListener { entity ->
                openProductDetail(entity.id)
            }
        }
    }

    private fun loadProductsFromIntent() {
        val bannerId = intent.getStringExtra("BANNER_ID")
        // A missing extra becomes an empty id, which is still sent to the view model.
        loadProducts(bannerId.orEmpty())
    }

    private fun loadProducts(bannerId: String) {
        // Without this, a reload from onStart followed by a retry would leave two observers and
        // render each result twice.
        bannerProducts?.removeObservers(this)
        viewModel.getBannerProducts(bannerId).also { bannerProducts = it }.observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    setLoading(it.isLoading)
                }
                is Resource.Success -> {
                    renderProducts(it.data)
                }
                is Resource.Failure -> {
                    showError(it.error)
                }
            }
        })
    }

    private fun renderProducts(product: List<ProductItem>) {
        if (product.isEmpty()) {
            cl_parent?.setEmptyState(
                R.drawable.il_still_emptystock,
                getString(R.string.empty_pos_search_item_title),
                getString(R.string.empty_shop_product_subtitle)
            )

        } else {
            cl_parent?.setDefaultState()

        }
        // The list is replaced wholesale, including when it is empty, so stale products never
        // remain under the empty state.
        adapter.clear()
        adapter += product
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            cl_parent?.setLoadingState(R.layout.layout_loading_default_list)
        } else {
            cl_parent?.clearLoadingState()
        }
    }

    private fun showError(error: Throwable) {
        // A BadRequestError gets a titled error with a button label, while any other error gets a
        // retry action.
        handle(error, { e ->
            when (e) {
                is BadRequestError -> cl_parent.setErrorState {
                    errorTitle(getString(R.string.label_error_empty))
                    labelButtonTo(getString(R.string.label_error_empty_to_beranda))
                }
                else -> cl_parent.setErrorState {
                    // Retry: clear the error view and load everything again
                    errorAction {
                        cl_parent.clearErrorState()
                        loadProductsFromIntent()
                        // Retry also resubscribes the cart badge, since the failure may have hit
                        // both streams.
                        observeCartSummary()
                    }
                }
            }
        })
    }

    private fun openProductDetail(productId: Int) {
        startActivity(ShopProductDetailActivity.createIntent(this, productId))
    }

    override fun onStart() {
        super.onStart()
        observeCartSummary()
        // On first show the adapter is still empty, so onCreate's load is not repeated; on
        // returning from detail or cart with, say, 6 items shown, the products are reloaded to
        // reflect changes.
        if (adapter.itemCount > 0) loadProductsFromIntent()
    }

    private fun observeCartSummary() {
        cartSummary?.removeObservers(this)
        // Loading and Failure leave the badge unchanged; only Success writes to it.
        viewModel.cartSummary.also { cartSummary = it }.observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> {
                    res.isLoading
                }
                is Resource.Success -> {
                    res.data.let {
                        // Writes the formatted totalItem into the badge, e.g. after adding a
                        // product in detail and coming back, onStart refreshes this count.
                        cartBadge?.setCurrency(it.totalItem)
                    }
                }
                is Resource.Failure -> {
                    res.error
                }
            }
        })
    }
}
