/*
 * Lets the shopper pick a payment method for a shop order, shows the price breakdown and fees in a
 * bottom sheet, and submits the checkout. Data arrives through observeFetchState on first start,
 * which fills the method adapter via bindShopData; later refreshes after coupon changes go through
 * observePaymentData, which redraws only prices and the promo button. Every selection change runs
 * refreshSummary, which recomputes the fee row, promo button and pay button from the adapter's
 * current selection. Paying branches by method: virtual accounts are validated first, bank
 * transfers submit at once, and other methods go through PIN setup or verification before
 * submitPayment.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import n.j.a.Analytics.logEvent
import com.ixrozo.common.extension.formatCurrency as toCurrencyString
import app.core.main.security.pin.PinVerifier
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import core.shared.feature.order.payment.presentation.model.PaymentAdjustment as PaymentFeeItem
import app.core.main.widget.order.base.data.PaymentMethodItem
import core.modules.common.ext.hide
import app.core.ui.ext.setSheetCallback
import core.modules.common.ext.show
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.hideError as clearErrorLayout
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.extension.hideLoadingLayout
import com.ixrozo.android.arch.extension.showError as showErrorLayout
import com.ixrozo.android.arch.extension.showLoadingLayout
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.base.presentation.ConfirmationDialog
import com.ixrozo.android.base.presentation.ConfirmationDialogConfig
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.payment.adapter.PaymentMethodAdapter
import com.ixrozo.android.payment.entity.PaymentOptionGroup
import com.ixrozo.android.recharge.util.handleActivityResult
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.dialog.ShopPaymentDialog
import com.ixrozo.android.shop.model.ShopCheckout
import com.ixrozo.android.shop.model.ShopPaymentData
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.ValidationError
import kotlinx.android.synthetic.main.activity_shop_payment_chooser.*
import kotlinx.android.synthetic.main.activity_shop_payment_chooser.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopPaymentChooserActivity : AppCompatActivity() {

    private val shopViewModel: ShopViewModel by viewModel()

    /**
     * Modal progress indicator used by every call except the first full-screen load, which uses a
     * loading layout on fl_main instead.
     */
    private val progressIndicator by lazy {
        LoadingDialog(this)
    }

    /**
     * Built on first use; the first callback retries the payment without a PIN, but only if the
     * current selection is a virtual account, and the second opens the payment list screen with 1.
     */
    private val notAvailableDialog by lazy {
        ShopPaymentDialog.create(this, {
            getSelectedPaymentMethod()?.let { paymentMethod ->
                if (paymentMethod.paymentMethod == "virtual_account") {
                    payWithMethod(paymentMethod, null)
                }
            }
        }, {
            startActivity(ShopPaymentListActivity.newIntent(this, 1))
        })
    }

    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(ll_payment_bottom)
    }

    /**
     * Empty means no coupon is applied; bindShopData and observePaymentData overwrite it from the
     * server data and it drives both the promo button style and the change-method warning.
     */
    private var couponCode: String = ""
    /**
     * Seeded from server data in bindShopData and set to true once first PIN setup completes;
     * decides whether startCheckoutFlow verifies or sets up a PIN.
     */
    private var hasPinSet: Boolean = false
    private var sheetCollapsed: Boolean = false
    private var dataLoaded: Boolean = false
    /**
     * Counts method selections so the coupon warning only fires after the coupon's method is
     * settled. Example: data loads with a coupon, so the count is 1; picking a method makes it 2;
     * trying to change again gives 2 > 1, so the dialog appears.
     */
    private var selectionCount: Int = 0

    private val paymentMethodAdapter by lazy {
        // The first callback receives a function that carries on with the change, run either at
        // once or only after the user confirms dropping the coupon; the second runs after a
        // selection and updates the count and summary.
        PaymentMethodAdapter(arrayListOf(), {
            // Changing the method again while a promo code is applied drops the code
            if (couponCode.isNotEmpty() && selectionCount > 1) {
                ConfirmationDialog.create(this, ConfirmationDialogConfig(
                    getString(R.string.dialog_title_change_payment_method),
                    getString(R.string.label_order_payment_chooser_warning_delete_code),
                    getString(R.string.button_cancel),
                    getString(R.string.button_continue),
                    continueButtonAction = {
                        selectionCount = 0
                        removeCoupon()
                        it.invoke()
                    }
                )).show()
            } else {
                it.invoke()
            }
        }, {
            // A group header only counts when it carries a chosen option, so expanding a group
            // without picking an option does not advance the count.
            if (it is PaymentOptionGroup) {
                it.option?.let {
                    selectionCount = selectionCount.inc()
                }
            } else {
                selectionCount = selectionCount.inc()
            }
            refreshSummary()
        })
    }

    /**
     * Reused buffer for the label and amount rows; renderPriceDetails clears it first so repeated
     * refreshes do not stack rows.
     */
    private val priceRows = ArrayList<Pair<String, String>>()

    /**
     * Asks the server whether the method can be used before checking out; vcaCode is accepted but
     * not passed on.
     */
    private fun validateCheckout(shopId: String, paymentMethodCode: String, vcaCode: String? = null) {
        shopViewModel.validatePayment(shopId, paymentMethodCode).observe(this, Observer {
                when (it) {
                    is Resource.Loading -> progressIndicator.setLoading(it.isLoading)
                    is Resource.Success -> {
                        // An unavailable result opens the fallback dialog; an available one with a
                        // null checkout does nothing.
                        val (available, result) = it.data
                        if (!available) {
                            notAvailableDialog.show()
                        } else {
                            result?.let {
                                navigateAfterCheckout(it)
                            }
                        }

                    }
                    is Resource.Failure -> {
                        showLoadError(it.error)
                    }
                }
            })
    }

    /**
     * Validation and unprocessable-entity errors show the server's own message; any other error
     * falls back to showMessage's default text.
     */
    private fun showLoadError(throwable: Throwable) {
        handleError(throwable, { err ->
            when (err) {
                is ValidationError -> showMessage(err.errorMessage)
                is UnprocessableEntityError -> showMessage(err.errorMessage)
                else -> showMessage()
            }
        })
    }

    /**
     * Routes by the method on the returned checkout, not the one selected: virtual accounts and
     * bank transfers get their own confirmation screens keyed by the checkout id, and anything
     * else goes straight to the success screen, clearing screens above it if it is already in the
     * stack.
     */
    private fun navigateAfterCheckout(it: ShopCheckout) {
        logEvent("grosir checkout")
        when(it.paymentMethod) {
            "virtual_account" -> {
                startActivity(
                    ShopPaymentConfirmActivity.createIntent(
                        this,
                        it.id.toString()
                    )
                )
            }
            "bank_transfer" -> {
                startActivity(
                    ShopBankTransferPaymentConfirmActivity.create(
                        this,
                        it.id.toString())
                )
            }
            else -> {
                startActivity(ShopPaymentSuccessActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }
    }

    private fun submitPayment(shopId: String, paymentMethodCode: String, vcaCode: String?) {
        shopViewModel.checkout(shopId, paymentMethodCode, vaCode = vcaCode).observe(this, Observer {
                when (it) {
                    is Resource.Loading -> progressIndicator.setLoading(it.isLoading)
                    is Resource.Success -> navigateAfterCheckout(it.data)
                    is Resource.Failure -> showLoadError(it.error)
                }
            })
    }

    /**
     * Order does not matter here; each helper reads the adapter selection on its own.
     */
    private fun refreshSummary() {
        refreshPaymentFeeData()
        updatePromoButton()
        updatePayButtonState()
    }

    private fun updatePayButtonState() {
        // The button stays disabled until an actual option, not just a group, is selected.
        btn_pay.isEnabled =
            getSelectedPaymentMethod()?.option != null
    }

    private fun updatePromoButton() {
        // Captured once per call, so the click listeners below keep this value until the next
        // refresh replaces them.
        val hasSelectedMethodFeeValue = getSelectedPaymentMethod()?.option != null
        tv_promo_code.visibility =
            when (hasSelectedMethodFeeValue) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                false -> View.INVISIBLE
                else -> View.VISIBLE
            }

        when (couponCode.isNotEmpty()) {
            // With a coupon applied the view turns into a plain red remove link with no icon;
            // tapping it asks before removing.
            true -> tv_promo_code.apply {
                text = getString(R.string.label_order_payment_chooser_remove_promo_code)
                gravity = Gravity.START
                setTextColor(ContextCompat.getColor(context, R.color.red))
                val padding = resources.getDimensionPixelSize(R.dimen.padding1x)
                setPadding(padding, padding, padding, padding)
                setBackgroundResource(android.R.drawable.screen_background_light_transparent)
                setCompoundDrawables(null, null, null, null)
                setOnClickListener {
                    if (hasSelectedMethodFeeValue) {
                        showRemoveCouponDialog()
                    }
                }
            }
            // Without a coupon it is styled as a small button with a coupon icon that opens the
            // coupon list.
            false -> tv_promo_code.apply {
                text = getString(R.string.button_use_promo_code_payment_chooser)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                setPadding(
                    resources.getDimensionPixelSize(R.dimen.padding2x),
                    resources.getDimensionPixelSize(R.dimen.padding1x),
                    resources.getDimensionPixelSize(R.dimen.padding1x),
                    resources.getDimensionPixelSize(R.dimen.padding1x)
                )
                setBackgroundResource(R.drawable.state_bg_small_button_inverse)
                setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat
                        .getDrawable(context, R.drawable.ic_payment_coupon_color),
                    null,
                    null,
                    null
                )
                setOnClickListener {
                    if (hasSelectedMethodFeeValue) {
                        logEvent("grosir coupon")
                        val paymentMethod = getSelectedPaymentMethod()
                        if (paymentMethod != null && paymentMethod.option != null) {
                            navigateToCouponsList()
                        }
                    }
                }
            }
        }
    }

    /**
     * Whatever the coupon screen returns, the payment data is reloaded, so a newly applied coupon
     * appears in the price rows and promo button.
     */
    private fun navigateToCouponsList() {
        launchForResult(
            ShopCouponsActivity.createIntent(this),
            30000
        ) {

            onResult { _, _, _ ->
                observePaymentData()
            }

        }
    }

    /**
     * mpin is passed as the third checkout argument; bank transfers and the fallback dialog pass
     * null, PIN verification passes its id.
     */
    private fun payWithMethod(it: PaymentMethodItem, mpin: String?) {
        submitPayment(
            it.paymentMethod,
            it.option?.code.orEmpty(),
            mpin
        )
    }

    private fun refreshPaymentFeeData() {
        // The view can be absent when this runs, in which case nothing is drawn.
        val paymentItemsCustomView = view_payment_items ?: return

        // A fee row is only built when an option is selected and its fee is above zero; otherwise
        // null is passed. For code "oneklik" the label uses the generic transaction text instead
        // of the method name.
        paymentItemsCustomView.setPaymentMethodFee(getSelectedPaymentMethod()?.let { paymentMethod ->
            paymentMethod.option?.let {
                if (it.fee > 0) {
                    PaymentFeeItem(
                        getString(R.string.label_order_payment_chooser_fee) + " " + if (it.code == "oneklik") getString(R.string.label_transaction) else paymentMethod.name,
                        it.fee, true
                    )
                } else {
                    null
                }
            }
        })

    }

    /**
     * discount pairs the coupon code with its amount; an empty code means no discount row.
     */
    private fun renderPriceDetails(
        totalPayment: Double, cartTotal: Double, discount: Pair<String, Double>
    ) {
        priceRows.clear()

        priceRows.addAll(
            listOf(
                Pair(
                    getString(R.string.label_shop_cart_total),
                    cartTotal.toCurrencyString()
                )
            )
        )

        // Example: code "ABC" with discount 5000 adds a row labelled with the discount text plus
        // "ABC" and a value of "-" followed by 5000 in currency format.
        if (discount.first.isNotEmpty()) {
            priceRows.add(
                Pair(
                    getString(R.string.label_discount) + " " + discount.first,
                    "-" + discount.second.toCurrencyString()
                )
            )
        }

        // bindItems hands back a value through its callback, which becomes the total line in the
        // sheet header.
        ll_payment_bottom.view_payment_items
            ?.bindItems(totalPayment, priceRows) {
                cl_payment_bottom.view_payment_total
                    ?.setTotalPayment(
                        Pair(getString(R.string.title_total_payment), it)
                    )
            }
    }

    /**
     * On success the prices are reloaded without rebuilding the method list; on failure the whole
     * screen switches to the retryable error layout.
     */
    private fun removeCoupon() {
        shopViewModel.removeCoupon()
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> progressIndicator.setLoading(it.isLoading)
                    is Resource.Success -> {
                        showMessage(getString(R.string.label_remove_coupon_success))
                        observePaymentData()
                    }
                    is Resource.Failure -> handleError(it.error, ::onFailedGetPaymentMethod)
                }
            })
    }

    private fun showRemoveCouponDialog() {
        ConfirmationDialog.create(this,
            ConfirmationDialogConfig(
                getString(R.string.dialog_title_remove_coupon),
                getString(R.string.label_confirmation_remove_coupon_shop_description),
                getString(R.string.label_cancel),
                getString(R.string.label_delete),
                continueButtonAction = {
                    removeCoupon()
                })).show()
    }

    /**
     * Full load used on first start and on retry: shows a loading layout over the content and, on
     * success, rebuilds the method list through bindShopData.
     */
    private fun observeFetchState() {
        shopViewModel.fetchPaymentData()
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                        when (it.isLoading) {
                            true -> fl_main.showLoadingLayout(R.layout.layout_loading_default_detail)
                            false -> fl_main.hideLoadingLayout()
                        }
                    }
                    is Resource.Success -> {
                        bindShopData(it.data)
                    }
                    is Resource.Failure -> {
                        handleError(it.error, ::onFailedGetPaymentMethod)
                    }
                }
            })
    }

    /**
     * Only marks hasPinSet once setup finishes; it does not submit the payment, so the user must
     * tap pay again to reach verification.
     */
    private fun showFirstPinSetup() {
        val viewModelFactory = ViewModelFactory(application)
        val rechargeViewModel =
            viewModelFactory.get(RechargeViewModel::class.java)
        rechargeViewModel.fetchPinSetup(this, "first_pin_trx") {
            rechargeViewModel.startPinSetup(this, it) {
                hasPinSet = true
            }
        }
    }

    private fun getSelectedPaymentMethod(): PaymentMethodItem? {
        return paymentMethodAdapter.getSelectedItem()
    }

    private fun startCheckoutFlow() {
        // hasPinSet comes from the server in bindShopData, or is set true after first setup.
        when (hasPinSet) {
            true -> {
                startPinVerification()
            }
            else -> {
                showFirstPinSetup()
            }
        }
    }

    private fun startPinVerification() {
        // The selection is read again after verification, so if nothing is selected by then no
        // payment is sent; the third callback mirrors the verifier's loading state.
        PinVerifier(this).verify({ pinVerificationId ->
            getSelectedPaymentMethod()?.let {
                payWithMethod(it, pinVerificationId)
            }
        }, {
            showMessage()
        }, {
            progressIndicator.setLoading(it)
        })
    }

    private fun bindShopData(values: ShopPaymentData) {
        // Marks the first load as done so onStart does not fetch again when the screen returns to
        // the foreground.
        dataLoaded = true
        couponCode = values.couponCode
        // A coupon already applied counts as one selection, so the user is warned from the second
        // change on.
        if (couponCode.isNotEmpty()) selectionCount = 1
        with(paymentMethodAdapter) {
            setItems(ShopPaymentData.toPaymentMethods(values))
            notifyItemsChanged()
        }
        renderPriceDetails(values.totalPayment, values.cartTotal, Pair(values.couponCode, values.discount))
        hasPinSet = values.hasPin
    }

    private fun toggleBottomSheet() {
        // Any state other than expanded, including dragging or settling, expands the sheet.
        bottomSheetBehavior.state = when (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            true -> BottomSheetBehavior.STATE_COLLAPSED
            else -> BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The throwable is ignored; retry clears the error layout and repeats the full first load.
     */
    private fun onFailedGetPaymentMethod(t: Throwable) {
        fl_main.showErrorLayout {
            onRetry {
                fl_main.clearErrorLayout()
                observeFetchState()
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also handed to handleActivityResult after the framework's own handling.
        handleActivityResult(requestCode, resultCode, data)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_payment_chooser)

        setupToolbar(toolbar)
        // The foreground starts fully transparent; the sheet callback below raises its alpha as
        // the sheet opens.
        with(fl_payment_chooser.foreground) {
            alpha = 0
        }

        rv_payment_method.let {
            it.adapter = paymentMethodAdapter
            it.layoutManager = LinearLayoutManager(this)
        }

        // slideOffset drives the dimming and arrow. Example: at 0.5 alpha is 75 and the arrow is
        // at -90 degrees; at 1.0 alpha is 150 and the arrow is fully turned. The peek text flips
        // once the offset passes 0.5.
        bottomSheetBehavior.setSheetCallback({ _, slideOffset ->
            fl_payment_chooser.foreground.alpha =
                (150 * slideOffset).toInt()
            iv_three_arrow.rotation =
                -180 * slideOffset
            tv_peek.text =
                if (slideOffset <= 0.5) getString(R.string.label_peek_show_detail)
                else getString(R.string.label_peek_hide_detail)
        }, { _, newState ->
            when (newState) {
                // Each handled state number switches the tap-blocking overlay; 3 and 4 also record
                // sheetCollapsed, and other states leave everything unchanged.
                2 -> {
                    view_temp_overlay.show()
                }
                3 -> {
                    sheetCollapsed = false
                    view_temp_overlay.show()
                }
                4 -> {
                    sheetCollapsed = true
                    view_temp_overlay.hide()
                }
            }
        })

        // Tapping the overlay or the peek row toggles the sheet between expanded and collapsed.
        view_temp_overlay
            .setOnClickListener {
                toggleBottomSheet()
            }

        rl_peek
            .setOnClickListener {
                toggleBottomSheet()
            }

        btn_pay.setOnClickListener {
            val paymentMethod = getSelectedPaymentMethod()

            // No selection means a tap does nothing; the button is normally disabled then anyway.
            if (paymentMethod != null) {
                when (paymentMethod.paymentMethod) {
                    "virtual_account" -> {
                        // Virtual accounts are checked first, and the fallback dialog offers a
                        // retry if the server reports them unavailable.
                        validateCheckout(paymentMethod.paymentMethod, paymentMethod.option?.code.orEmpty())
                    }
                    "bank_transfer" -> {
                        // Bank transfers skip PIN setup and verification.
                        payWithMethod(paymentMethod, null)
                    }
                    else -> {
                        startCheckoutFlow()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // After the first successful bind later starts skip this, so returning from other screens
        // keeps the current list and selection.
        if (!dataLoaded) {
            observeFetchState()
        }
    }

    /**
     * Lighter refresh used after coupon changes: uses the modal indicator, keeps the adapter items
     * and selection, and redraws only prices and the promo button.
     */
    private fun observePaymentData() {
        shopViewModel.fetchPaymentData()
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                        progressIndicator.setLoading(it.isLoading)
                    }
                    is Resource.Success -> {
                        val payload = it.data
                        couponCode = payload.couponCode
                        // Setting 2 means any further method change while a coupon is applied
                        // triggers the warning at once.
                        if (couponCode.isNotEmpty()) selectionCount = 2
                        renderPriceDetails(payload.totalPayment, payload.cartTotal, Pair(payload.couponCode, payload.discount))
                        updatePromoButton()
                    }
                    is Resource.Failure -> {
                        // Errors here only show a message; the content stays and no retry layout
                        // is shown.
                        handleError(it.error)
                    }
                }
            })
    }


    companion object Launcher {

        /**
         * The screen takes no extras; all its data is fetched through ShopViewModel.
         */
        fun createIntent(context: Context): Intent {
        return Intent(context, ShopPaymentChooserActivity::class.java)
    }

    }
}
