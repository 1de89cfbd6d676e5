/*
 * Shows the store's product list and opens an input screen for adding or editing a product.
 * onCreate attaches a lazily built FastItemAdapter to the RecyclerView and wires the add button.
 * onResume calls observeProducts, which subscribes to the view model's product Resource stream.
 * Loading states toggle an overlay. A successful result either fills the list with clickable
 * ProductItem rows or shows an empty state. Failures go to handleError.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.agent.app.ui.item.ProductItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideOverlay
import com.ixrozo.android.arch.extension.showOverlay
import com.ixrozo.android.base.ui.adapter.setItemList
import com.ixrozo.android.base.ui.adapter.showEmptyState
import com.ixrozo.android.directory.viewmodel.ProductViewModel
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoreSettingProductsActivity : AppCompatActivity() {

    companion object Launcher {

        /**
         * Carries no extras, so the screen always starts from the view model's data.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, StoreSettingProductsActivity::class.java)
        }
    }

    private val viewModel: ProductViewModel by viewModel()
    /**
     * Built on first access, when onCreate assigns it to the RecyclerView.
     */
    private val adapter: FastItemAdapter<IItem<out RecyclerView.ViewHolder>> by lazy { FastItemAdapter<IItem<out RecyclerView.ViewHolder>>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting_products)
        setupToolbar()
        // Views are looked up as nullable, so a missing view skips its setup instead of crashing.
        findViewById<RecyclerView?>(R.id.rv_products)?.let { rv ->
            val layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = adapter
            rv.layoutManager = layoutManager
            // Uses the layout manager's orientation, vertical by default, so dividers sit between
            // rows.
            rv.addItemDecoration(DividerItemDecoration(rv.context, layoutManager.orientation))
        }
        findViewById<FloatingActionButton?>(R.id.fab_add_product)?.setOnClickListener {
            // Passes 0 and no product details, unlike a row click, which passes 1 with the product
            // id and name.
            startActivity(StoreSettingProductInputActivity.createIntent(this, 0))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Treats the toolbar home button as back and returns true to mark the event handled.
        return if (item?.itemId == android.R.id.home) {
            this.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from the input screen, so getProducts is
        // called and observed again.
        observeProducts()
    }

    private fun observeProducts() {
        viewModel.getProducts().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    // The same Loading case shows the overlay when isLoading is true and hides it
                    // when it is false.
                    if (it.isLoading) {
                        findViewById<FrameLayout?>(R.id.fl_loading)?.let { root ->
                            root.showOverlay(R.layout.layout_loading_default_list)
                        }
                    } else {
                        findViewById<FrameLayout?>(R.id.fl_loading)?.let { root ->
                            root.hideOverlay()
                        }
                    }
                }
                is Resource.Success -> {
                    val list = it.data
                    if (list.isNotEmpty()) {
                        // Each row keeps only the product's id and name, which is all a row click
                        // passes on.
                        adapter.setItemList(list.map { product -> ProductItem(product.id, product.name) })
                        // Set again on each success. Returning false leaves the click unconsumed.
                        adapter.onClickListener = { _, _, item, _ ->
                            if (item is ProductItem) {
                                startActivity(StoreSettingProductInputActivity.createIntent(
                                    this, 1, item.productId, item.productName
                                ))
                            }
                            false
                        }
                    } else {
                        // An empty list shows the empty-stock illustration and texts in place of
                        // rows.
                        adapter.showEmptyState {
                            setImage(R.drawable.il_still_emptystock)
                            setTitle(getString(R.string.label_store_product_empty))
                            setDescription(getString(R.string.label_store_product_empty_desc))
                        }
                    }
                }
                is Resource.Failure -> handleError(it.throwable)
            }
        })
    }
}
