/*
 * Lists PPOB products as a three-level tree: category sections, products inside them, and operator
 * options inside each product. Each onStart subscribes to getPpobProducts, and each Loading,
 * Success or Failure emission goes to the adapter state, showProducts or showError.
 * productsLiveData keeps the current subscription so a reload or retry detaches the old observers
 * first. Tapping a product opens a CustomDialogBuilder, and the option chosen there is turned into
 * a recharge intent that is then started.
 */
package com.ixrozo.android.pos.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.modules.pos.ppob.BluetoothViewModel
import app.modules.pos.ppob.dialog.view.CustomDialogBuilder
import app.modules.pos.product.list.ui.ppob.adapter.PpobProductAdapter
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobCategoryItem
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobOperatorItem
import app.modules.pos.product.list.ui.ppob.adapter.item.PpobProductItem
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.recharge.model.ProductCategory
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSProductPPOBActivity : AppCompatActivity() {

    private val viewModel: BluetoothViewModel by viewModel()

    private val adapter by lazy {
        PpobProductAdapter(mutableListOf())
    }

    /**
     * The LiveData currently observed, so observeProducts can remove its observers before
     * subscribing again instead of stacking one more per onStart or retry.
     */
    private var productsLiveData: LiveData<Resource<List<ProductCategory>>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_product_ppob)
        setupToolbar()
        findViewById<RecyclerView>(R.id.rv_pos_products)?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_pos_products)?.adapter = adapter
    }

    /**
     * Runs on every return to the foreground, so the product tree is fetched again each time.
     */
    override fun onStart() {
        super.onStart()
        observeProducts()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun observeProducts() {
        productsLiveData?.removeObservers(this)
        viewModel.getPpobProducts().also { productsLiveData = it }.observe(this, Observer<Resource<List<ProductCategory>>> {
            when {
                it is Resource.Loading -> adapter.setState(if (it.isLoading) 1 else 0)
                it is Resource.Success -> showProducts(it.data)
                it is Resource.Failure -> showError(it.error)
            }
        })
    }

    /**
     * Clears and refills the adapter on every Success, then calls notifyDataSetChanged for a full
     * rebind. Every category gets the same drawable icon whatever its content, and its description
     * is taken from descriptionRes.
     */
    private fun showProducts(products: List<ProductCategory>) {
        adapter.clearItems()
        adapter.addSections(products.map { category ->
            PpobCategoryItem(
                title = category.title,
                description = category.descriptionRes,
                productIcon = R.drawable.ic_logo_bni,
                operators = category.products.map { product ->
                    PpobProductItem(
                        productType = product.type,
                        productName = product.name,
                        description = product.description,
                        providers = product.options.map { subProduct ->
                            PpobOperatorItem(
                                code = subProduct.code,
                                name = subProduct.name,
                                price = subProduct.price
                            )
                        },
                        onClick = { view ->
                            CustomDialogBuilder(this, view) {
                                // Runs when the dialog's callback fires; the value it passes in
                                // supplies the code and name, and product.name is captured from
                                // the enclosing map. A new ViewModelFactory is built from the
                                // application on each selection to get the RechargeViewModel,
                                // instead of using the Koin-injected viewModel.
                                val vm = ViewModelFactory(application).get(RechargeViewModel::class.java)
                                startActivity(
                                    vm.getRechargeIntent(this, product.name, it.code, it.name))
                            }.show()
                        }
                    )
                }
            )
        })
        adapter.notifyDataSetChanged()
    }

    /**
     * handleError receives a block that sets adapter state 2 and installs a retry; the retry calls
     * observeProducts, which drops the failed LiveData's observers before subscribing to a fresh
     * one.
     */
    private fun showError(error: Throwable) {
        handleError(error) {
            adapter.setState(2)
            adapter.setOnRetryClick {
                observeProducts()
            }
        }
    }

    /**
     * Builds an intent with no extras, which matches this activity reading nothing from its
     * intent.
     */
    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, POSProductPPOBActivity::class.java)
        }
    }
}
