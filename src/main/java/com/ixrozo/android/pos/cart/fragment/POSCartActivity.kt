/*
 * Shows the point-of-sale cart, where the user can change item quantities, delete items, clear the
 * cart and submit it for checkout. Each cart call on BluetoothViewModel returns an observable
 * Resource stream that this activity watches. After a successful change, observeCartItems reloads
 * the list, switches between the totals area and the empty state, refreshes the options menu and
 * then calls observeTotal to update totalPrice. Checkout happens in two steps: submitCart sends
 * the adapter's items, then checkoutCart uses the returned id and opens the success screen with
 * the cached totalPrice.
 */
package com.ixrozo.android.pos.cart.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.showContent
import com.ixrozo.android.arch.extension.showEmptyState
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogData
import com.ixrozo.android.base.presentation.LoadingDialog
import lib.core.main.pos.BluetoothViewModel
import com.ixrozo.android.pos.main.entity.POSItemEntity
import com.ixrozo.android.pos.main.exceptions.POSOutOfStockException
import com.ixrozo.android.pos.success.POSCartSuccessActivity
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.common.error.http.BadRequestError
import kotlinx.android.synthetic.main.fragment_pos_cart.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class POSCartActivity : AppCompatActivity() {

    companion object {
        /**
         * Builds the explicit intent that opens the cart; it carries no extras.
         */
        fun createIntent(context: Context) = Intent(context, POSCartActivity::class.java)
    }

    /**
     * Resolved through Koin and scoped to this activity; every cart read and write goes through
     * it.
     */
    private val viewModel by viewModel<BluetoothViewModel>()
    private val cartAdapter by lazy { CartAdapter() }
    private val loadingView by lazy { LoadingDialog(this) }
    /**
     * Holds the last total received by observeTotal and stays 0.0 until one arrives; checkoutCart
     * passes this cached value, not a fresh one, to the success screen.
     */
    private var totalPrice: Double = 0.0

    /**
     * Second step of checkout, run only after submitCart succeeds; cartId is the id returned by
     * that submission.
     */
    private fun checkoutCart(cartId : Int) {
        viewModel.checkout().observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        // Finishing first takes the cart off the back stack, so leaving the
                        // success screen does not return to a submitted cart.
                        finish()
                        startActivity(
                                POSCartSuccessActivity.createIntent(
                                this, cartId, totalPrice
                        ))
                    }
                    is Resource.Failure -> {
                        // Failures use only the shared handler's default behaviour, with no custom
                        // block.
                        handleError(result.throwable)
                    }
                }
            }
        })
    }

    /**
     * First step of checkout: sends what the adapter currently shows, not a separate copy of the
     * cart.
     */
    private fun submitCart() {
        // The adapter's items are cast to the POSItemEntity list that submitItems takes.
        val items = cartAdapter.getItems() as List<POSItemEntity>
        viewModel.submitItems(items).observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {
                        // Of all the calls in this activity, only the submission drives the
                        // loading dialog; the other Loading branches are empty.
                        loadingView.isLoading = result.isLoading
                    }
                    is Resource.Success -> {
                        // The id of the submitted cart is passed on to checkoutCart, which
                        // forwards it to the success screen.
                        checkoutCart(result.data.id)
                    }
                    is Resource.Failure -> {
                        val error = result.throwable
                        handleError(result.throwable) {
                            // For a BadRequestError the API's own message is shown and checkout is
                            // still called; on success that path only closes the activity and
                            // never opens the success screen.
                            if (error is BadRequestError) {
                                // Show API messages to user
                                showMessage(error.errorMessage)
                                viewModel.checkout().observe(this, Observer { result ->
                                    result?.let {
                                        when (result) {
                                            is Resource.Loading -> {
                                            }
                                            is Resource.Success -> {
                                                finish()
                                            }
                                            is Resource.Failure -> {
                                                handleError(result.throwable)
                                            }
                                        }
                                    }
                                })
                            } else {
                                // Show generic messages
                                showMessage()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs only after the delete-all dialog is confirmed; whether the call succeeds or fails, the
     * list is reloaded so it matches the data source.
     */
    private fun confirmClearCart() {
        viewModel.clearCart().observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        observeCartItems()
                    }
                    is Resource.Failure -> {
                        observeCartItems()
                    }
                }
            }
        })
    }

    /**
     * Runs after the single-item delete dialog is confirmed; on success or failure the list is
     * reloaded, as in confirmClearCart.
     */
    private fun deleteItem(itemId: Int) {
        viewModel.deleteItem(itemId).observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {

                    }
                    is Resource.Success -> {
                        observeCartItems()
                    }
                    is Resource.Failure -> {
                        observeCartItems()
                    }
                }
            }
        })
    }

    /**
     * Central refresh: every change ends here, and each call adds one more observer with this
     * activity as the lifecycle owner.
     */
    private fun observeCartItems() {
        viewModel.cartItems().observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {

                    }

                    is Resource.Success -> {
                        val items = result.data
                        // The totals area and checkout button are shown by default and hidden
                        // again below only when the list is empty.
                        cl_total.visibility = View.VISIBLE
                        fl_button.visibility = View.VISIBLE
                        fl_main.showContent()
                        // With zero items the totals and button are hidden and the empty-stock
                        // illustration replaces the list; the adapter is still cleared below so no
                        // stale rows remain.
                        if (items.isEmpty()) {
                            cl_total.visibility = View.GONE
                            fl_button.visibility = View.GONE
                            fl_main.showEmptyState(
                                    R.drawable.il_still_emptystock,
                                    getString(R.string.empty_pos_cart_title),
                                    getString(R.string.empty_pos_cart_subtitle)
                            )
                            invalidateOptionsMenu()
                        }
                        // Reset adapter
                        cartAdapter.clear()
                        cartAdapter.setItems(items)
                        cartAdapter.notifyDataSetChanged()
                        // Rebuilding the menu lets onCreateOptionsMenu see the new adapter
                        // contents and show or hide the delete-all action.
                        invalidateOptionsMenu()
                        // The total is fetched again after every reload, so it follows quantity
                        // changes, deletes and clears.
                        observeTotal()
                    }
                    is Resource.Failure -> {
                    }
                }
            }
        })
    }

    private fun observeTotal() {
        viewModel.total().observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        // Cached for checkout; the data is converted to Double whatever numeric
                        // type the view model returns.
                        totalPrice = result.data.toDouble()
                        // The view may be absent, so formatting is skipped when it is null.
                        totalPriceText?.let { CurrencyFormatter.formatInto(it, totalPrice) }
                    }
                    is Resource.Failure -> {
                    }
                }

            }
        })
    }

    /**
     * Nothing is deleted until the user taps the delete button; cancelling leaves the cart
     * unchanged.
     */
    private fun confirmDeleteItem(item: POSItemEntity) {
        ConfirmationDialog.create(
                this,
                ConfirmationDialogData(
                        title = getString(R.string.label_delete_item),
                        message = getString(R.string.label_delete_item_description),
                        btnNo = getString(R.string.label_no),
                        btnYes = getString(R.string.label_delete),
                        onYes = {
                            deleteItem(item.id)
                        }
                )
        ).show()
    }

    /**
     * On failure the list is not reloaded, so the row keeps showing its old quantity.
     */
    private fun updateQuantity(itemId: Int, quantity: Int) {
        viewModel.updateQuantity(itemId, quantity).observe(this, Observer { result ->
            result?.let {
                when (result) {
                    is Resource.Loading -> {

                    }
                    is Resource.Success -> {
                        observeCartItems()
                    }
                    is Resource.Failure -> {
                        when (val error = result.throwable) {
                            is POSOutOfStockException -> {
                                // Example: raising quantity past the available stock fails with
                                // POSOutOfStockException and shows the localized out-of-stock text
                                // instead of the exception's message.
                                showMessage(getString(R.string.label_error_empty_stock))
                            }
                            else -> {
                                // An exception without a message shows an empty string.
                                showMessage(error.message ?: "")
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pos_cart)

        supportActionBar?.title = getString(R.string.title_pos_cart)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);

        // Initialize recyclerView
        recyclerView?.adapter = cartAdapter

        // Handle click delete/subtract button on item list
        cartAdapter.setOnDecrease { item ->
            if (item.quantity == 1) {
                // Show confirm delete dialog
                confirmDeleteItem(item)
            } else {
                // Example: quantity 3 becomes 2 through updateQuantity, while quantity 1 opens the
                // delete dialog instead of going to 0.
                updateQuantity(item.id, item.quantity - 1)
            }
        }

        // Handle click on add button item list
        cartAdapter.setOnIncrease { item ->
            updateQuantity(item.id, item.quantity + 1)
        }

        // Handle click on delete button item list
        cartAdapter.setOnDelete { item ->
            confirmDeleteItem(item)
        }

        // Starts the submit-then-checkout chain; the button is hidden while the cart is empty.
        checkoutButton?.setOnClickListener {
            submitCart()
        }
        // Initial load; observeTotal is first triggered from inside this once items arrive.
        observeCartItems()
    }

    /**
     * Reuses the toolbar home menu's customer-service item as a delete-all action by changing its
     * action view's text and icon.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)

        val actionCustomerService = menu?.findItem(R.id.action_costumer_service)
        val tvCustomerService = actionCustomerService?.actionView as? TextView

        // Hidden while the adapter is empty; this reflects the latest list because
        // observeCartItems invalidates the menu after each reload.
        actionCustomerService?.isVisible = !cartAdapter.getItems().isEmpty()

        tvCustomerService?.text = getString(R.string.label_menu_delete_all)
        tvCustomerService?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(this, R.drawable.ic_common_action_delete_white),
                null
        )

        // The click listener is set on the custom action view itself, so this tap is not routed
        // through onOptionsItemSelected.
        tvCustomerService?.setOnClickListener {
            ConfirmationDialog.create(
                    this,
                    ConfirmationDialogData(
                            title = getString(R.string.label_delete_all_items),
                            message = getString(R.string.label_delete_all_items_description),
                            btnNo = getString(R.string.label_no),
                            btnYes = getString(R.string.label_delete),
                            onYes = {
                                confirmClearCart()
                            }
                    )
            ).show()
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            // The toolbar's up arrow behaves the same as the system back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
