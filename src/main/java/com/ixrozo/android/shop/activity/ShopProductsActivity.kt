/*
 * Shows a two-column grid of shop products for one category or for a text search, fetching them
 * page by page through ShopViewModel and showing a cart count badge in the toolbar. An empty
 * category id switches the screen into search mode, where nothing loads until the user submits a
 * query from the keyboard. reloadProducts restarts at page 1 and clears the adapter before filling
 * it, while loadNextPage adds the next page without clearing. Both re-arm scroll pagination after
 * a non-empty page, so reaching the last item requests the following page. The cart summary is
 * observed again on every resume, after the observers of the previous LiveData are removed.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.extension.hideEmptyState as hideEmpty
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showEmptyState as showEmpty
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.PaginationHelper
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.ProductAdapter
import kotlinx.android.synthetic.main.activity_shop_products.*
import app.shared.common.SimpleTextWatcher
import n.j.c.c.ViewUtils
import com.ixrozo.common.extension.formatWithoutCurrencyKey as formatInto
import lib.common.view.ext.hide
import lib.common.view.ext.setOnImeSearch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopProductsActivity : AppCompatActivity() {
    companion object {
        /**
         * Both extras are always written, even when empty, so the non-null reads of CATEGORY_ID
         * later succeed for intents built here. An empty categoryId selects search mode in
         * onCreate.
         */
        fun createIntent(
            context: Context,
            categoryId: String = "",
            categoryName: String = ""
        ): Intent {
            return Intent(context, ShopProductsActivity::class.java).apply {
                putExtra("CATEGORY_ID", categoryId)
                putExtra("CATEGORY_NAME", categoryName)
            }
        }
    }

    private val viewModel: ShopViewModel by viewModel()

    /**
     * Kept as a field because the pagination trigger reads the last visible position from it. It
     * stays null until onCreate, and the trigger then reports false.
     */
    private var layoutManager: GridLayoutManager? = null
    private val adapter: ProductAdapter by lazy { ProductAdapter() }
    /**
     * This 1-based page number is shared by reloadProducts, which resets it, and loadNextPage,
     * which advances it or rolls it back.
     */
    private var page = 1
    /**
     * Set only once the options menu is built, so a cart total that arrives earlier is skipped by
     * the safe call.
     */
    private var cartBadge: TextView? = null
    /**
     * Holds the LiveData of the current subscription so observeCartCount can detach it before
     * subscribing again. Without this, each resume would stack another observer.
     */
    private var cartSummaryLiveData: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_products)

        val layoutManager = GridLayoutManager(this, 2)
        this.layoutManager = layoutManager
        rv_shop_product_list?.layoutManager = layoutManager

        setupToolbar(toolbar)

        // The not-null assertion throws if the activity is started without the CATEGORY_ID extra.
        val categoryId = intent.getStringExtra("CATEGORY_ID")!!
        if (categoryId.isEmpty()) {
            title = "Cari Barang"
            // In search mode the input row is revealed, and the adapter is attached only on the
            // first submitted search.
            rootInputShopProducts?.let { ViewUtils.show(it) }
            ActivityUtils.prepare(this)
        } else {
            title = intent.getStringExtra("CATEGORY_NAME")
            setupList()
            reloadProducts()
        }
        etSearchShopProducts?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the search field holds text.
                if (s.toString().isNotEmpty()) iv_clear.visibility = View.VISIBLE else iv_clear.visibility = View.GONE
            }
        })
        iv_clear?.setOnClickListener {
            etSearchShopProducts?.text?.clear()
        }
        // Each submitted search attaches the adapter and listeners again and reloads from page 1
        // with the field's current text.
        etSearchShopProducts?.setOnImeSearch {
            etSearchShopProducts?.hide(this)
            setupList()
            reloadProducts()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        // The item is given a custom action view, so the badge TextView and the label inside it
        // can be reached below.
        menu?.findItem(R.id.action_costumer_service)?.setActionView(R.layout.action_view_shop_menu)

        menu?.findItem(R.id.action_costumer_service)?.actionView?.let { actionView ->
            cartBadge = actionView.findViewById(R.id.tv_notif)
            actionView.findViewById<TextView>(R.id.tv_item_name).apply {
                text = getString(R.string.label_options_menu_cart)
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(this@ShopProductsActivity, R.drawable.ic_common_activity_trolley_white),
                    null
                )
            }
            // The click listener goes on the action view itself, because a custom action view does
            // not pass its clicks through onOptionsItemSelected.
            actionView.setOnClickListener {
                startActivity(ShopCartActivity.createIntent(this))
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        observeCartCount()
        // The list reloads only when it already holds items. In search mode before any search, no
        // request is made with an empty query.
        if (adapter.itemCount > 0) {
            reloadProducts()
        }
    }

    private fun observeCartCount() {
        cartSummaryLiveData?.removeObservers(this)
        // The new LiveData is stored before observing so the next call can remove this observer.
        viewModel.cartSummary().also { cartSummaryLiveData = it }.observe(this) {
            when (it) {
                is Resource.Success -> cartBadge?.formatInto(it.data.total)
                is Resource.Loading -> {
                    // Do nothing
                }
                is Resource.Failure -> {
                    // Do nothing
                }
            }
        }
    }

    private fun setupList() {
        rv_shop_product_list?.adapter = adapter
        adapter.setOnProductClickListener { product -> openProductDetail(product.id) }
        adapter.setOnProductSelectListener { product -> openProductDetail(product.id) }
    }

    /**
     * Every call resets to page 1 and observes a fresh LiveData, with this activity as the
     * lifecycle owner.
     */
    private fun reloadProducts() {
        page = 1
        viewModel
            .loadProducts(
                categoryId = intent.getStringExtra("CATEGORY_ID")!!,
                query = etSearchShopProducts?.text.toString(),
                limit = 10,
                page = page
            )
            .observe(this) {
                when (it) {
                    is Resource.Loading -> {
                        // Loading flagged as isLoadingMore shows the full-list loading layout. Any
                        // other loading state hides it.
                        if (it.isLoadingMore) {
                            cl_main?.showLoading(R.layout.layout_loading_default_list)
                        } else {
                            cl_main?.hideLoading()
                        }
                    }
                    is Resource.Success -> {
                        when {
                            it.data.isEmpty() -> cl_main?.showEmpty(
                                R.drawable.il_still_emptystock,
                                getString(R.string.empty_pos_search_item_title),
                                getString(R.string.empty_shop_product_merchant_subtitle)
                            )
                            else -> cl_main?.hideEmpty()
                        }
                        // Clearing first makes a reload replace the earlier results instead of
                        // adding to them.
                        adapter.clear()
                        adapter.setItems(it.data)
                        // Pagination is re-armed only after a non-empty page, so an empty result
                        // stops further load-more requests.
                        if (!it.data.isEmpty()) {
                            setupPagination()
                        }
                    }
                    is Resource.Failure -> ErrorHandler.handle(this, it.error) {
                        // Retry hides the error view, then reloads the products from page 1 and
                        // subscribes to the cart count again.
                        cl_main.showError {
                            retry {
                                cl_main.hideError()
                                reloadProducts()
                                observeCartCount()
                            }
                        }
                    }
                }
            }
    }

    private fun loadNextPage() {
        // The page that was requested is captured so a failure can roll the counter back. For
        // example, page 2 becomes 3; if the request fails, page returns to 2 and the next scroll
        // asks for 3 again.
        page++
        val requestedPage = page
        viewModel
            .loadProducts(
                categoryId = intent.getStringExtra("CATEGORY_ID")!!,
                query = etSearchShopProducts?.text.toString(),
                limit = 10,
                page = page
            )
            .observe(this) {
                when (it) {
                    is Resource.Loading -> {
                        if (it.isLoadingMore) {
                            // The adapter's state follows isLoadingMore, taking the values passed
                            // here for each case.
                            adapter.setState(3)
                        } else {
                            cl_main.hideLoading()
                            adapter.setState(0)
                        }
                    }
                    is Resource.Success -> {
                        adapter.setItems(it.data)
                        if (!it.data.isEmpty()) {
                            setupPagination()
                        }
                    }
                    is Resource.Failure -> {
                        // The rollback happens before the error is handled, so pagination
                        // re-attached in the callback requests the same page again.
                        page = requestedPage - 1
                        ErrorHandler.handle(this, it.error) {
                            setupPagination()
                        }
                    }
                }
            }
    }

    private fun setupPagination() {
        rv_shop_product_list?.let {
            PaginationHelper.attach(
                recyclerView = it,
                isLoadMoreStart = {
                    layoutManager?.let {
                        // The trigger fires when the final item is visible. For example, with 10
                        // items, a last visible position of 9 equals 10 - 1.
                        it.findLastVisibleItemPosition() == adapter.itemCount - 1
                    } ?: false
                },
                onLoadMore = { loadNextPage() }
            )
        }
    }

    /**
     * Both the click and the select listener route here, passing only the product id to the detail
     * screen.
     */
    private fun openProductDetail(productId: Int) {
        startActivity(ShopProductDetailActivity.createIntent(this, productId))
    }
}
