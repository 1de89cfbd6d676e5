/*
 * Runs a cart checkout screen. It observes the cart state from ShopViewModel and keeps only each
 * seller's buyable products. It then recomputes seller subtotals and the grand total and lists
 * sellers with their products in a RecyclerView. After every successful cart emission it observes
 * the address entries to fill the recipient and address header and to decide whether the pay
 * button is enabled. Tapping the header opens an address screen; on return the cart is observed
 * again with formItems true, so a cart that comes back empty shows an empty state. Each observe
 * method removes its earlier LiveData observers before subscribing, so repeated calls do not stack
 * callbacks.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.arch.extension.hideError as clearError
import com.ixrozo.android.arch.extension.hideLoading as hideLayout
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLayout
import com.ixrozo.android.base.ui.adapter.setItemList as setItems
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.item.CartProductItem
import com.ixrozo.android.shop.adapter.item.CartSellerItem
import com.ixrozo.android.shop.model.ShopCart
import com.ixrozo.common.error.http.ValidationError
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import com.ixrozo.common.extension.setCurrencyText as bind
import n.j.a.Analytics
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopCartConfirmActivity : AppCompatActivity() {
    /**
     * Builds a plain explicit intent with no extras; the screen reads its data from the view
     * model.
     */
    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, ShopCartConfirmActivity::class.java)
    }

    /**
     * Taken from the "ADDRESS_MESSAGE" extra of the address screen result and kept until the next
     * result. Every later cart Success with a positive total shows it again if it is non-empty.
     */
    private var addressMessage: String? = null

    private val viewModel: ShopViewModel by viewModel()
    private val adapter by lazy { com.mikepenz.fastadapter.adapters.FastItemAdapter<com.mikepenz.fastadapter.IItem<out RecyclerView.ViewHolder>>() }

    /**
     * The last processed cart, read by the address observer so pay is enabled only when its total
     * is above zero. While it is still null, that check yields false.
     */
    private var cart: ShopCart? = null

    /**
     * Kept so that observeCart and observeCartItems can detach the previous source before
     * subscribing to a new one. Otherwise every re-observe would add another observer and repeat
     * its UI side effects.
     */
    private var cartSource: LiveData<*>? = null
    private var cartItemsSource: LiveData<*>? = null

    private val bottomSheet by lazy { com.google.android.material.bottomsheet.BottomSheetDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_cart_confirm)
        // setupViews also starts the first cart observation with formItems false, so an empty cart
        // on first load only disables pay and shows no empty state.
        setupViews()
        bindClickListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.dispatchResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // The inflated toolbar menu is reused here with its customer service action hidden.
        menu?.findItem(R.id.action_costumer_service)?.isVisible = false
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

    private fun setupViews() {
        supportActionBar?.apply {
            title = getString(R.string.label_shipping)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        findViewById<RecyclerView>(R.id.rv_cart).adapter = adapter

        observeCart(false)
    }

    private fun bindClickListeners() {
        findViewById<ConstraintLayout>(R.id.cl_top).setOnClickListener {
            // The target screen depends on requiresRecipient, and both are launched with request
            // code 10005.
            ActivityLauncher.launch(
                this,
                if (viewModel.requiresRecipient())
                    ShopAddressRecipientActivity.createIntent(this)
                else
                    ShopAddressMultiActivity.createIntent(this),
                10005
            ) {
                // The request and result codes are ignored, so a cancelled address screen also
                // re-observes the cart. Null data sets addressMessage to null, which clears the
                // old message.
                onResult { _, _, data ->
                    addressMessage = data?.getStringExtra("ADDRESS_MESSAGE")
                    observeCart(true)
                }
            }
        }

        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            Analytics.logEvent("grosir payment")
            startActivity(ShopPaymentChooserActivity.Launcher.createIntent(this@ShopCartConfirmActivity))
        }
    }

    private fun observeCart(formItems: Boolean) {
        // Detaches the old cart source before subscribing to the LiveData newly returned by
        // cartState.
        cartSource?.removeObservers(this)
        viewModel.cartState().also { cartSource = it }.observe(this) { resource ->
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) findViewById<ConstraintLayout>(R.id.cl_main).showLayout(
                        R.layout.layout_loading_default_list
                    )
                    else findViewById<ConstraintLayout>(R.id.cl_main).hideLayout()
                }
                is Resource.Success -> {
                    with(resource.data) {
                        // Example: a seller with active products 2 × 5000 and 1 × 3000, one
                        // inactive product and a delivery fee of 1000 gets subtotal 13000 + 1000 =
                        // 14000, added to total. A seller with no buyable products keeps subtotal
                        // 0, its fee is not added and it is removed below.
                        var total = 0.0

                        // Keep only buyable products and recompute each seller's subtotal with its delivery fee
                        sellers.forEach {
                            val activeProducts =
                                it.products.filter { it.isActive && it.inStock && it.isSelectable }
                            // The model objects are changed in place. Resetting to 0 before
                            // summing means that processing the same objects again does not double
                            // the subtotal.
                            it.subtotal = 0.0
                            activeProducts.forEach { product ->
                                it.subtotal += product.price * product.quantity
                            }
                            it.products = activeProducts.toList()
                            if (it.subtotal > 0) {
                                it.subtotal += it.deliveryFee
                                total += it.subtotal
                            }
                        }
                        this.total = total
                        // This runs after totalling, and the removed sellers had subtotal 0, so
                        // the total does not change.
                        sellers = sellers.filter { it.products.isNotEmpty() }
                        // Stores the trimmed cart, with its new total, for the address observer to
                        // check.
                        cart = this
                        findViewById<TextView>(R.id.tv_total).bind(total)

                        // setItems replaces the whole list on every Success, so the view always
                        // shows the latest filtered cart.
                        adapter.setItems(sellers.map {
                            CartSellerItem(
                                it.shopName,
                                it.sellerCode,
                                it.sellerLocation,
                                it.imageUrl,
                                it.deliveryFee,
                                it.subtotal,
                                it.isEligible,
                                it.products.map {
                                    // The quantity becomes a label and the line total is price
                                    // times quantity; for example 3 at 2500 shows "3 pcs" and
                                    // 7500.
                                    CartProductItem(
                                        it.name,
                                        "${it.quantity} pcs",
                                        it.price,
                                        it.price * it.quantity,
                                        it.variant,
                                        it.imageUrl
                                    )
                                })
                        })

                        if (total > 0) {
                            addressMessage?.let {
                                if (it.isNotEmpty()) ErrorHandler.showMessage(this@ShopCartConfirmActivity, it, duration = 0)
                            }
                        } else {
                            // The empty state appears only after an address change. Its button
                            // starts the intent built by RechargeViewModel and then finishes this
                            // screen.
                            if (formItems) {
                                findViewById<ConstraintLayout>(R.id.cl_main).showEmptyState(
                                    R.drawable.il_still_emptystock,
                                    "",
                                    getString(R.string.label_error_empty_cart_out_of_area),
                                    Pair(getString(R.string.label_search_other_item)) { _: View ->
                                        startActivity(
                                            ViewModelFactory(application).create(RechargeViewModel::class.java)
                                                .createIntent(this@ShopCartConfirmActivity)
                                        )
                                        finish()
                                    },
                                    true
                                )
                            }

                            // This runs for any zero total, whatever formItems is. Only the
                            // address observer sets the button again.
                            findViewById<Button>(R.id.btn_pay).isEnabled = false
                        }
                        // The address entries are re-observed after every cart Success, so the
                        // header always reflects the latest cart total.
                        observeCartItems()
                    }
                }
                is Resource.Failure -> {
                    // A ValidationError shows its own message; every other error gets the generic
                    // message.
                    ErrorHandler.handle(this, resource.error) { error ->
                        when (error) {
                            is ValidationError -> ErrorHandler.showMessage(this, error.errorMessage)
                            else -> ErrorHandler.showMessage(this)
                        }
                    }
                }
            }
        }
    }

    private fun observeCartItems() {
        cartItemsSource?.removeObservers(this)
        // Each entry carries isSelected, recipient name, phone and address; only selected entries
        // change the header.
        viewModel.fetchCartItems().also { cartItemsSource = it }.observe(this) { resource ->
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) findViewById<ConstraintLayout>(R.id.cl_top).showLayout(R.layout.layout_loading_address)
                    else findViewById<ConstraintLayout>(R.id.cl_top).hideLayout()
                }
                is Resource.Success -> {
                    with(resource.data) {
                        // With no entries the header asks for an address and the pay button is
                        // left as the cart observer set it.
                        if (isEmpty()) {
                            findViewById<TextView>(R.id.tv_recipient).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_address).text =
                                    getString(R.string.label_set_delivery_address)
                        } else {
                            forEach {
                                if (it.isSelected) {
                                    // Pay is disabled first and re-enabled only when both name and
                                    // phone are present and the cart total is positive. If several
                                    // entries are selected, the last one decides.
                                    findViewById<Button>(R.id.btn_pay).isEnabled = false
                                    findViewById<TextView>(R.id.tv_recipient).apply {
                                        visibility = View.VISIBLE
                                        text =
                                                if (it.recipientName.isNotEmpty() && it.phone.isNotEmpty()) {
                                                    this@ShopCartConfirmActivity.findViewById<Button>(R.id.btn_pay).isEnabled =
                                                            cart?.let { it.total > 0 } ?: false
                                                    this@ShopCartConfirmActivity.findViewById<TextView>(R.id.tv_warn_min).visibility =
                                                            View.GONE
                                                    "${it.recipientName} (${it.phone})"
                                                } else {
                                                    "-"
                                                }
                                    }

                                    findViewById<TextView>(R.id.tv_address).text = it.address
                                }
                            }
                        }
                    }
                }
                is Resource.Failure -> {
                    // The error replaces the header. Try again clears it and subscribes again,
                    // detaching the failed source first.
                    findViewById<ConstraintLayout>(R.id.cl_top).showError {
                        tryAgain {
                            findViewById<ConstraintLayout>(R.id.cl_top).clearError()
                            observeCartItems()
                        }
                    }
                }
            }
        }
    }
}
