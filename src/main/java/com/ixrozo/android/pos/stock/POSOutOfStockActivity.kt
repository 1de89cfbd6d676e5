/*
 * Shows a list of out-of-stock items and runs a restock flow that can end in the shop cart. On
 * creation, observeStockList fills the adapter and shows loading or error states inside cl_main.
 * The restock button first checks the saved addresses. With no addresses it opens onboarding;
 * otherwise it goes straight to the change-warning sheet. Confirming that sheet adds items to the
 * cart through stockViewModel, then reads the cart to open ShopCartActivity or an empty-cart
 * sheet. Each flow registers its observer with this activity as lifecycle owner.
 */
package com.ixrozo.android.pos.stock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideLoading as clearLoadingArea
import com.ixrozo.android.arch.extension.handleError as handleErrorFull
import com.ixrozo.android.arch.extension.clearState as passDefaultRootAreaHiddenState
import com.ixrozo.android.arch.extension.showLoading as passLoadingAreaToViewState
import com.ixrozo.android.arch.extension.showError as passNetworkError
import com.ixrozo.android.base.presentation.DividerItemDecoration
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbarCompactV2
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.activity.ShopCartActivity
import com.ixrozo.android.shop.activity.ShopOnboardingActivity
import app.pos.feature.viewmodel.BluetoothViewModel
import kotlinx.android.synthetic.main.activity_pos_out_of_stock.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSOutOfStockActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Tags the onboarding launch so onActivityResult can tell its result apart from others.
         */
        private const val REQUEST_CODE_SHOP_ONBOARDING = 10004

        fun createIntent(context: Context): Intent {
            return Intent(context, POSOutOfStockActivity::class.java)
        }
    }

    // View models are resolved from the DI container with this activity as their owner
    private val stockViewModel: BluetoothViewModel by viewModel()
    private val cartViewModel: ShopViewModel by viewModel()
    /**
     * Created once on first use and kept for the activity's lifetime, so every list update reuses
     * the same adapter attached in onCreate.
     */
    private val stockAdapter by lazy {
        StockAdapter()
    }
    /**
     * One dialog is shared by the add-to-cart, cart and address flows, each toggling it from the
     * isLoading flag of its Loading resource.
     */
    private val progressView by lazy {
        LoadingDialog(this)
    }

    private fun observeStockUpdate() {
        // A Success here only signals that the add finished; its payload is ignored and the cart
        // is fetched afresh to decide where to go next.
        stockViewModel.addItemsToCart().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    progressView.showLoading(it.isLoading)
                }
                is Resource.Success -> {
                    observeCartItems()
                }
                is Resource.Failure -> handleErrorFull(it.error)
            }
        })
    }

    private fun showEmptyCartDialog() {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(layoutInflater.inflate(R.layout.layout_cart_empty_dialog, null))
        dialog.findViewById<Button>(R.id.btn_back)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.iv_bsd_close)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showChangeWarningDialog() {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(layoutInflater.inflate(R.layout.layout_cart_warn_dialog, null))
        dialog.findViewById<Button>(R.id.btn_change)?.setOnClickListener {
            dialog.dismiss()
            // The sheet is dismissed before the add-to-cart request starts, so the loading dialog
            // is not shown behind it.
            observeStockUpdate()
        }
        dialog.findViewById<ImageView>(R.id.iv_bsd_close)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun observeCartItems() {
        cartViewModel.getCart().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    progressView.showLoading(it.isLoading)
                }
                is Resource.Success -> {
                    // A null item list and an empty one are both treated as an empty cart.
                    if (it.data.items.isNullOrEmpty()) {
                        showEmptyCartDialog()
                    } else {
                        startActivity(ShopCartActivity.createIntent(this))
                    }
                }
                is Resource.Failure -> handleErrorFull(it.error)
            }
        })
    }

    private fun observeStockList() {
        stockViewModel.getOutOfStockItems().observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) {
                        cl_main.passLoadingAreaToViewState(R.layout.layout_loading_default_list)
                    } else {
                        cl_main.clearLoadingArea()
                    }
                }
                is Resource.Success -> {
                    // Clearing first makes each emission replace the list rather than append to
                    // it; a retry that returns 3 items shows exactly 3.
                    stockAdapter.apply {
                        clearItems()
                        addItems(resource.data)
                    }
                }
                is Resource.Failure -> handleErrorFull(resource.error, {
                    // The retry action restores the default hidden root state and requests the list
                    // again; the safe calls cover a missing view.
                    cl_main?.passNetworkError {
                        onRetry {
                            cl_main?.passDefaultRootAreaHiddenState()
                            observeStockList()
                        }
                    }
                })
            }
        })
    }

    private fun observeShopList() {
        cartViewModel.getAddresses().observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    progressView.showLoading(it.isLoading)
                }
                is Resource.Success -> {
                    // Both branches lead to showChangeWarningDialog: directly when addresses
                    // exist, or after onboarding returns RESULT_OK.
                    if (it.data.isEmpty()) {
                        startActivityForResult(ShopOnboardingActivity.createIntent(this, true),
                                REQUEST_CODE_SHOP_ONBOARDING)
                    } else {
                        showChangeWarningDialog()
                    }
                }
                is Resource.Failure -> handleErrorFull(it.error)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any other result code, such as a cancel, leaves the screen as it was with no dialog.
            REQUEST_CODE_SHOP_ONBOARDING -> if (resultCode == Activity.RESULT_OK) showChangeWarningDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_out_of_stock)

        setupToolbarCompactV2()
        supportActionBar?.title = "Restok Barang"

        // Safe calls skip list setup if the synthetic view is not present in the inflated layout.
        rv_stock?.adapter = stockAdapter
        rv_stock?.addItemDecoration(DividerItemDecoration(this, 1))

        btn_restock?.setOnClickListener {
            observeShopList()
        }

        // The list request starts at creation, independent of the restock button.
        observeStockList()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the system back action and consumes the event.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
