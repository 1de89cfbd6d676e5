/*
 * Shows the shopping cart: it renders a cart from the view model, lets the user select items, edit
 * product notes, change quantities and delete products or whole merchants, and starts checkout.
 * Data flows from viewModel.cartState into renderCart, which recalculates the cart, stores it in
 * the cart field and hands its items to ShopCartAdapter. The adapter's callbacks then send changes
 * back through the view model (updateCart, removeProducts, removeMerchant, updateProductNote). A
 * successful load, reload or update re-runs observeCart, so the screen shows the fresh cart.
 * onCreate wires the views and listeners, and observing the cart starts in onResume.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.ext.handle
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.adapter.ShopCartAdapter
import com.ixrozo.android.shop.entity.ShopCart
import com.ixrozo.android.shop.entity.ShopCartItem
import com.ixrozo.android.shop.entity.ShopCartProduct
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.component.LongFreeEditText
import n.j.a.Analytics
import com.ixrozo.common.extension.CurrencyFormatter as PriceFormatter
import app.shared.common.SimpleTextWatcher
import com.ixrozo.common.extension.CurrencyFormatter
import n.j.c.c.ViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopCartActivity : AppCompatActivity() {

    /**
     * Holds the last rendered cart and is null until renderCart first runs; the total callback and
     * updateCheckoutButton do nothing while it is null.
     */
    private var cart: ShopCart? = null
    /**
     * Keeps the whitespace watcher attached to the reused note field, so the next showNoteDialog
     * call can remove it before adding a new one.
     */
    private var noteWatcher: SimpleTextWatcher? = null
    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private val bottomSheetDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this)
    }

    /**
     * Built once on first use with the note layout and then reused for every product, so its views
     * and listeners persist between openings.
     */
    private val noteDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(
            this, R.style.IxroZoBottomSheetDialog_Unfloating
        ).apply {
            setContentView(
                this.layoutInflater.inflate(
                    R.layout.layout_shop_cart_item_note_dialog, null
                )
            )
        }
    }

    private val cartAdapter: ShopCartAdapter by lazy {
        ShopCartAdapter()
    }

    private val viewModel: ShopViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_cart)

        setupViews()
        setupListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // Reuses the home toolbar menu but hides its customer service entry on this screen.
        menu?.findItem(R.id.action_costumer_service)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                // Consumes the toolbar up arrow so that it behaves like the system back action.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribes to cartState on every resume, so returning from product detail or
        // confirmation triggers a fresh render.
        observeCart()
    }

    override fun onBackPressed() {
        viewModel.checkoutResult.observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> { res.loading }
                is Resource.Success -> {
                }
                is Resource.Failure -> { res.error }
            }
        })
        super.onBackPressed()
    }

    private fun setupViews() {
        this.supportActionBar?.title = getString(R.string.title_cart)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<RecyclerView>(R.id.rv_result)?.apply {
            adapter = cartAdapter
            // With no item animator, quantity and selection refreshes redraw rows in place without
            // change animations.
            itemAnimator = null
        }

        cartAdapter.apply {

            // Each adapter callback below sends one user action either to a dialog or to the view
            // model.
            onNoteClick = {
                showNoteDialog(it)
            }

            onItemClick = {
                startActivity(ShopProductDetailActivity.createIntent(this@ShopCartActivity, it.productId))
            }

            // Removal happens only after the user confirms; the progress dialog then shows until
            // an observed state clears it.
            onProductDelete = {
                DialogHelper.builder.build(
                    activity = this@ShopCartActivity,
                    configuration = ConfirmDialogConfig(
                        title = getString(R.string.dialog_title_delete_item),
                        message = getString(R.string.label_confirmation_delete_item_description),
                        negativeMessage = getString(R.string.button_cancel),
                        positiveMessage = getString(R.string.button_delete),
                        onConfirm = {
                            progressDialog.setLoading(true)
                            viewModel.removeProducts.onNext(listOf(it.id))
                        }
                    )
                ).show()
            }

            // Deletes every product of one merchant through a single merchantId instead of a list
            // of product ids.
            onMerchantDelete = { it ->
                DialogHelper.builder.build(
                    activity = this@ShopCartActivity,
                    configuration = ConfirmDialogConfig(
                        title = getString(R.string.dialog_title_delete_item),
                        message = getString(R.string.label_confirmation_delete_all_merchant_description),
                        negativeMessage = getString(R.string.button_cancel),
                        positiveMessage = getString(R.string.button_delete),
                        onConfirm = {
                            progressDialog.setLoading(true)
                            viewModel.removeMerchant.onNext(it.merchantId)
                        }
                    )
                ).show()
            }

            onQuantityChanged = { q ->
                findViewById<RecyclerView>(R.id.rv_result)?.post {
                    // post queues the refresh on the list's message queue, so it runs after the
                    // adapter's quantity callback has returned rather than inside it.
                    refreshPosition(q)
                }
            }

            onTotalChanged = { shippingFee, total ->
                cart?.let {
                    it.shippingFee = shippingFee
                    it.total = total
                    it.discount = total - shippingFee
                    updateCheckoutButton()
                    findViewById<TextView>(R.id.tv_shop_cart_checkout_price)?.let {
                        CurrencyFormatter.setPrice(it, total)
                    }
                }
                viewModel.updateCart(items as List<ShopCartItem>).observe(this@ShopCartActivity, Observer { res ->
                    when (res) {
                        is Resource.Loading -> progressDialog.setLoading(res.loading)
                        is Resource.Success -> {}
                        is Resource.Failure -> this@ShopCartActivity.handle(res.error)
                    }
                })

                findViewById<TextView>(R.id.tv_delete_all).apply {
                    // A total of exactly 0.0, for example when nothing is checked, hides the
                    // delete-all action.
                    visibility = if (total == 0.0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }

            onSelectAllChanged = {
                findViewById<CheckBox>(R.id.cb_all_items).isChecked = it
            }
        }
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.tv_shop_action_checkout)?.apply {
            setOnClickListener {
                Analytics.trackEvent("grosir shipping")
                // Each tap adds an observer to viewModel.checkout; its result either opens
                // confirmation or shows an error.
                observeCheckout()
            }
        }

        findViewById<CheckBox>(R.id.cb_all_items).setOnClickListener {

            cart?.let {
                // Copies the adapter's current rows back into the cart, so the edits made in the
                // adapter are the data that select-all changes.
                it.items.apply {
                    clear()
                    addAll(cartAdapter.items as List<ShopCartItem>)
                }
            }

            cart?.let { shopCart ->
                shopCart.items.forEach { item ->
                    if (!item.isSelected && !item.isDisabled) {
                        item.isChecked = findViewById<CheckBox>(R.id.cb_all_items).isChecked
                        item.subtotal = 0.0
                        item.products.forEach { product ->
                            if (findViewById<CheckBox>(R.id.cb_all_items).isChecked && product.isAvailable && product.isSelectable) {
                                item.subtotal += (product.price * product.quantity)
                            }
                            // Every product's checked flag follows the box, even an unavailable
                            // one that adds nothing to the subtotal.
                            product.isChecked = findViewById<CheckBox>(R.id.cb_all_items).isChecked
                        }
                    }
                }
                // Clears the old selection before loading the rebuilt items, then refresh redraws
                // the list.
                cartAdapter.clearSelection()
                cartAdapter.setItems(shopCart.items)
                cartAdapter.refresh()
            }
        }

        findViewById<TextView>(R.id.tv_delete_all).setOnClickListener {
            Analytics.trackEvent("grosir clear product")
            DialogHelper.builder.build(
                activity = this,
                configuration = ConfirmDialogConfig(
                    title = getString(R.string.dialog_title_delete_all_item),
                    message = getString(R.string.label_confirmation_delete_all_description),
                    negativeMessage = getString(R.string.button_cancel),
                    positiveMessage = getString(R.string.button_delete),
                    onConfirm = {
                        progressDialog.setLoading(true)
                        val pids = arrayListOf<Int>()
                        (cartAdapter.items as List<ShopCartItem>).forEach {
                            // Collects the ids of selected products across all merchants; when
                            // none are selected, no removal request is sent.
                            it.products.forEach { product ->
                                if (product.isSelected) {
                                    pids.add(product.id)
                                }
                            }
                        }
                        if (pids.isNotEmpty()) {
                            viewModel.removeProducts.onNext(pids)
                        }
                    }
                )
            ).show()
        }

        // Registers the view model observers once, from onCreate, because setupListeners runs only
        // there.
        observeViewModel()
    }

    private fun observeViewModel() {
        // The load, reload and update states are handled the same way: on success the progress
        // dialog closes and the cart is observed again to render the new data, and on failure the
        // dialog closes and the error is shown.
        viewModel.loadState.observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> {
                    res.loading
                }
                is Resource.Success -> {
                    progressDialog.setLoading(false)
                    this.observeCart()
                }
                is Resource.Failure -> {
                    progressDialog.setLoading(false)
                    this.handleError(res.error)
                }
            }
        })
        viewModel.reloadState.observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> {
                    res.loading
                }
                is Resource.Success -> {
                    progressDialog.setLoading(false)
                    this.observeCart()
                }
                is Resource.Failure -> {
                    progressDialog.setLoading(false)
                    this.handleError(res.error)
                }
            }
        })
        viewModel.updateState.observe(this, Observer { res ->
            when (res) {
                is Resource.Loading -> {
                    res.loading
                }
                is Resource.Success -> {
                    progressDialog.setLoading(false)
                    this.observeCart()
                }
                is Resource.Failure -> {
                    progressDialog.setLoading(false)
                    this.handleError(res.error)
                }
            }
        })
    }

    /**
     * Renders a full-screen loading layout, the cart, or an error, depending on the Resource
     * subtype that cartState emits.
     */
    private fun observeCart() = viewModel.cartState.observe(this, Observer { res ->
        when (res) {
            is Resource.Loading -> this.setLoading(res.loading)
            is Resource.Success -> this.renderCart(res.data)
            is Resource.Failure -> this.handleError(res.error)
        }
    })

    private fun observeCheckout() = viewModel.checkout.observe(this, Observer { res ->
        when (res) {
            is Resource.Loading -> progressDialog.setLoading(res.loading)
            is Resource.Success -> {
                startActivity(
                    ShopCartConfirmActivity.createIntent(this)
                )
            }
            is Resource.Failure -> handle(res.error) {
                // Validation errors show their field messages, unprocessable-entity errors show
                // the server message, and any other error shows the default message.
                when (it) {
                    is ValidationError -> showMessage(it.fields)
                    is UnprocessableEntityError -> showMessage(it.errorMessage)
                    else -> showMessage()
                }
            }
        }
    })

    /**
     * Checkout is disabled when the total price is 0.0 or the total amount is below the minimum
     * order, and the minimum is then shown. For example, with a minimumOrder of 100 and a
     * totalAmount of 80, the button is disabled and the label shows 100 in the price format.
     */
    private fun updateCheckoutButton() {
        cart?.let { myCart ->
            if (myCart.totalPrice == 0.0 || myCart.totalAmount < myCart.minimumOrder) {
                findViewById<TextView>(R.id.tv_shop_action_checkout)?.apply {
                    isEnabled = false
                }
                findViewById<TextView>(R.id.tv_shop_cart_checkout_minimum_order)?.apply {
                    ViewUtils.show(this)
                }
                findViewById<TextView>(R.id.tv_shop_cart_checkout_minimum_order)?.apply {
                    this.text = getString(
                        R.string.label_shop_minimum_order_format, PriceFormatter.format(
                            myCart.minimumOrder
                        )
                    )
                }
            } else {
                findViewById<TextView>(R.id.tv_shop_action_checkout)?.apply {
                    isEnabled = true
                }
                findViewById<TextView>(R.id.tv_shop_cart_checkout_minimum_order)?.apply {
                    ViewUtils.hide(this)
                }
            }
        }
    }

    /**
     * Unlike checkout errors, this path shows field messages only for ValidationError and the
     * default message for all other errors.
     */
    private fun handleError(err: Throwable) {
        handle(err) {
            if (it is ValidationError) {
                showMessage(it.fields)
            } else {
                showMessage()
            }
        }
    }

    /**
     * Shows or hides a placeholder loading layout inside the view-state container, separate from
     * the modal progressDialog.
     */
    private fun setLoading(isLoading: Boolean) = if (isLoading) {
        findViewById<ConstraintLayout>(R.id.cl_shop_cart_view_state)?.let { v ->
            ViewStateUtils.showLoading(v, R.layout.layout_loading_default_list)
        }
    } else {
        findViewById<ConstraintLayout>(R.id.cl_shop_cart_view_state)?.let { v ->
            ViewStateUtils.hideLoading(v)
        }
    }

    private fun renderCart(cart: ShopCart) {
        // Recalculates before reading totalPrice, so the displayed total matches the items
        // received.
        cart.recalculate()
        val total = cart.totalPrice

        // Stores the cart so that later adapter total changes and checkout button updates act on
        // this instance.
        this.cart = cart
        cartAdapter.setShippingFee(cart.totalPrice)
        cartAdapter.clearSelection()

        // A non-empty cart shows the list, the bottom bar and the select-all row, with select-all
        // checked by default.
        if (cart.items.size > 0) {
            findViewById<ConstraintLayout>(R.id.cl_all_items).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_delete_all).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_result).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.cb_all_items).apply {
                isChecked = true
            }
            // Both branches rebuild the options menu, which calls onCreateOptionsMenu again.
            invalidateOptionsMenu()

            findViewById<TextView>(R.id.tv_shop_cart_checkout_price)?.let {
                CurrencyFormatter.setPrice(it, total)
            }
            cartAdapter.setItems(cart.items)
        } else {
            invalidateOptionsMenu()
            findViewById<TextView>(R.id.tv_delete_all).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_result).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_all_items).visibility = View.GONE
            // An empty cart hides every cart control and shows an empty state whose action closes
            // this screen.
            findViewById<ConstraintLayout>(R.id.cl_shop_cart_view_state)?.let { v ->
                ViewStateUtils.showEmpty(
                    parent = v,
                    drawableRes = R.drawable.il_still_cartempty,
                    title = getString(R.string.label_shop_empty_cart),
                    message = getString(R.string.label_error_empty_cart),
                    action = getString(R.string.label_continue_shop) to { _: View ->
                        finish()
                    },
                    hideHeader = true
                )
            }
        }
        // Runs for both empty and non-empty carts, after the items or visibility have changed.
        cartAdapter.refresh()
    }

    private fun showNoteDialog(item: ShopCartProduct) {
        // Looks up the views in the reused dialog on every call; each may be null if the layout
        // lacks it.
        val noteEditText = noteDialog.findViewById<LongFreeEditText>(R.id.lfet_note)
        val closeImageView = noteDialog.findViewById<ImageView>(R.id.iv_close)
        val saveTextView = noteDialog.findViewById<TextView>(R.id.tv_save)

        noteEditText?.let { lfeditText ->
            lfeditText.longEditText?.apply {
                this.setText(item.note)

                // Clears a note that holds only whitespace
                noteWatcher?.let { removeTextChangedListener(it) }
                addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        // The check for non-empty text skips an already empty field. A note of "
                        // " trims to empty and is cleared, while "a " is kept. The watcher
                        // detaches itself around setText so that its own change does not call it
                        // again.
                        if (this@apply.text.isNotEmpty()) {
                            if (this@apply.text.trim().isEmpty()) {
                                this@apply.removeTextChangedListener(this)
                                this@apply.setText("")
                                this@apply.addTextChangedListener(this)
                            }
                        }
                    }
                }.also { noteWatcher = it })
            }
        }
        // setOnClickListener replaces the previous listener, so reopening the dialog for another
        // product does not stack click handlers.
        closeImageView?.setOnClickListener {
            noteDialog.hide()
        }
        saveTextView?.setOnClickListener {
            // Writes the edited text into the product object before sending it, so the local item
            // already holds the new note.
            item.note = noteEditText?.longEditText?.text.toString()
            viewModel.updateProductNote(item).observe(this, Observer { res ->
                when (res) {
                    is Resource.Loading -> {
                        this.setLoading(res.loading)
                    }
                    is Resource.Success -> {
                        // The update returns a whole cart, which is rendered the same way as a
                        // cartState result.
                        this.renderCart(res.data)
                    }
                    is Resource.Failure -> {
                        this.handleError(res.error)
                    }
                }
            })
            // The dialog closes right after the request starts, without waiting for its result.
            noteDialog.hide()
        }

        noteDialog.show()
    }

    companion object {
        /**
         * Builds an explicit intent for this screen that carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ShopCartActivity::class.java)
        }
    }
}
