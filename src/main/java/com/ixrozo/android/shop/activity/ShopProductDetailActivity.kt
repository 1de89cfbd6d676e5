/*
 * Shows one shop product variant, chosen by an integer intent extra, and lets the user add it to
 * the cart, buy it or share it, while a toolbar badge shows the cart total. On every resume the
 * activity re-subscribes to two LiveData streams from ShopViewModel, product detail and cart
 * summary. It keeps the previous stream of each kind so that it can detach that observer first.
 * DetailStateObserver renders the loading, error-with-retry and success states, and on success it
 * wires the buttons to addOrBuyProduct. addOrBuyProduct shares the loading flag with the
 * LoadingDialog. The badge is written only after onCreateOptionsMenu has set cartBadge.
 */
package com.ixrozo.android.shop.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showContent
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.extension.showMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.shop.ShopViewModel
import com.ixrozo.android.shop.model.ProductDetail
import com.ixrozo.android.widget.dialog.ShareDialog
import com.ixrozo.common.error.http.BadRequestError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.UnprocessableEntityError
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.component.ultraviewpager.UltraViewPager
import n.j.a.Analytics
import common.core.ui.pager.transformer.ZoomPageTransformer
import core.modules.common.ext.hide
import com.ixrozo.common.extension.formatWithoutCurrencyKey as setPrice
import com.ixrozo.common.extension.setCurrencyText as setPriceText
import core.modules.common.ext.show
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopProductDetailActivity : AppCompatActivity() {

    /**
     * Obtained through Koin's viewModel delegate, so the instance is created on first access and
     * tied to this activity's lifecycle.
     */
    private val viewModel: ShopViewModel by viewModel()

    /**
     * Created only when first used, which happens when addOrBuyProduct receives a Loading state.
     */
    private val presenter: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * Null until onCreateOptionsMenu inflates the custom action view, so a cart summary that
     * arrives earlier updates nothing.
     */
    private var cartBadge: TextView? = null

    /**
     * While true, taps on the cart and buy buttons are ignored, so a second add or buy request
     * cannot start while one is running; only Loading states change it.
     */
    private var loading = false

    /**
     * Holds the last stream returned by productDetail so the next loadVariantDetail can remove its
     * observer before subscribing again.
     */
    private var detailData: LiveData<*>? = null

    /**
     * Holds the last cartSummary stream for the same reason, used by observeCartCount.
     */
    private var cartData: LiveData<*>? = null

    companion object IntentLauncher {
        /**
         * The "VARIANT_ID" key must match the key that loadVariantDetail reads back with
         * getIntExtra.
         */
        fun createIntent(context: Context, variantId: Int): Intent {
            return Intent(context, ShopProductDetailActivity::class.java).apply {
                putExtra("VARIANT_ID", variantId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_product_detail)

        // Placeholder title, replaced by the product title once the detail loads successfully.
        supportActionBar?.let {
            it.title = "Detail Produk"
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_home, menu)
        // Swaps the menu item's view for a custom layout holding a label, a trolley icon and the
        // badge TextView.
        menu?.findItem(R.id.action_costumer_service)?.setActionView(R.layout.action_view_shop_menu)
        menu?.findItem(R.id.action_costumer_service)?.actionView?.let {
            cartBadge = it.findViewById(R.id.tv_notif)
            it.findViewById<TextView>(R.id.tv_item_name).apply {
                text = getString(R.string.label_options_menu_cart)
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    ContextCompat.getDrawable(
                        this@ShopProductDetailActivity,
                        R.drawable.ic_common_activity_trolley_white
                    ), null
                )
            }

            // A custom action view takes its own clicks rather than passing them to
            // onOptionsItemSelected, so the cart screen is opened from this listener.
            it.setOnClickListener {
                startActivity(ShopCartActivity.createIntent(this))
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar Up arrow behaves like the system back action.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refreshes the detail and the cart total each time
        // the user comes back, for example from the cart screen. The removeObservers calls inside
        // both loaders keep repeated resumes from stacking observers.
        loadVariantDetail()
        observeCartCount()
    }

    /**
     * The action is matched against "ADD_TO_CART" or "BUY" only on success. Any other string still
     * sends the request, but nothing follows once it succeeds.
     */
    private fun addOrBuyProduct(product: ProductDetail, action: String) {
        if (!loading) {
            viewModel.addOrBuy(product).observe(
                this,
                Observer { resource ->
                    when (resource) {
                        is Resource.Loading -> {
                            // Follows the resource's own flag, so the guard reopens and the dialog
                            // hides when a Loading(false) arrives.
                            loading = resource.isLoading
                            presenter.setVisible(loading)
                        }

                        is Resource.Failure -> {
                            // The four known HTTP error types show the server's message, and every
                            // other error falls back to showMessage's default text.
                            this.handleError(resource.error, { error ->
                                when (error) {
                                    is ValidationError -> this.showMessage(error.errorMessage)
                                    is BadRequestError -> this.showMessage(error.errorMessage)
                                    is NotFoundError -> this.showMessage(error.errorMessage)
                                    is UnprocessableEntityError -> this.showMessage(error.errorMessage)
                                    else -> this.showMessage()
                                }
                            })
                        }
                        is Resource.Success -> {
                            when (action) {
                                "ADD_TO_CART" -> {
                                    // Adding to the cart keeps the user on this screen and
                                    // re-subscribes to the cart summary so the badge shows the new
                                    // total.
                                    Analytics.track("grosir add to cart")
                                    showMessage(getString(R.string.label_shop_add_to_cart_success))
                                    observeCartCount()
                                }

                                "BUY" -> {
                                    // Buying goes straight to the cart screen instead of showing a
                                    // message.
                                    Analytics.track("grosir direct to buy")
                                    startActivity(ShopCartActivity.createIntent(this))
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Opens a bottom sheet with the full description, reached from the "see more" link set up in
     * the success branch.
     */
    private fun showDescriptionSheet(description: String) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_shop_product_description, null)
        dialog.setContentView(view)

        val descriptionText = view.findViewById<TextView>(R.id.tv_description)
        val closeButton = view.findViewById<ImageView>(R.id.iv_close)

        // The description is treated as HTML markup and shown as styled text, not raw tags.
        descriptionText.text = Html.fromHtml(description)
        // The close icon is looked up with a safe call, so the sheet still opens if the layout
        // lacks it.
        closeButton?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun observeCartCount() {
        // Detaches the previous cart stream first, so each refresh leaves exactly one badge
        // observer.
        cartData?.removeObservers(this)
        viewModel.cartSummary().also { cartData = it }.observe(
            this,
            Observer { resource ->
                when (resource) {
                    is Resource.Loading -> {
                    }

                    is Resource.Success -> {
                        // The total is written through the formatWithoutCurrencyKey extension,
                        // imported here under the name setPrice. Loading and failure leave the
                        // badge unchanged.
                        cartBadge?.setPrice(resource.data.total())
                    }

                    is Resource.Failure -> {
                    }
                }
            }
        )
    }

    private fun loadVariantDetail() {
        detailData?.removeObservers(this)
        // A missing extra yields 0, and that value is passed to productDetail as it is.
        viewModel.productDetail(intent.getIntExtra("VARIANT_ID", 0)).also { detailData = it }
            .observe(this, DetailStateObserver())
    }

    private fun showProductImages(list: List<String>) {
        val adapter = ProductImageAdapter(list)
        // The adapter is created before the pager lookup. If the layout has no view_pager, the
        // images are simply not shown.
        findViewById<UltraViewPager>(R.id.view_pager)?.let {
            it.setAdapter(adapter)

            // The indicator is built only for more than one image. A single image gets no
            // indicator, while three images get a built indicator.
            if (list.size > 1) {
                it.indicator
                    .setFocusColor(ContextCompat.getColor(it.context, R.color.blue))
                    .setNormalColor(ContextCompat.getColor(it.context, R.color.white))
                    .setStrokeColor(ContextCompat.getColor(it.context, R.color.black12))
                    .setStrokeWidth(1)
                    .setItemSpacing(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            it.resources.displayMetrics
                        ).toInt()
                    )
                    .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
                    .setMargin(12, 12, 12, 12)
                    .build()
            }

            // Sets page zoom, swipe speed and content-driven height on every call, including the
            // case of a single image.
            it.setPageTransformer(false, ZoomPageTransformer())
            it.setSwipeScrollFactor(2.0)
            it.setAutoMeasureHeight(true)
        }
    }

    /**
     * Binds each detail Resource to the screen. Success rebuilds every section from the product,
     * so a retry or a resume fully refreshes the view.
     */
    inner class DetailStateObserver : Observer<Resource<ProductDetail>> {

        override fun onChanged(resource: Resource<ProductDetail>?) {
            // Null emissions are ignored.
            resource ?: return
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) {
                        // Loading shows a detail skeleton layout over the main container, and
                        // Loading(false) removes it.
                        findViewById<ConstraintLayout>(R.id.cl_main)?.showLoading(R.layout.layout_loading_default_detail)
                    } else {
                        findViewById<ConstraintLayout>(R.id.cl_main)?.hideLoading()
                    }
                }

                is Resource.Failure -> {
                    val layout = findViewById<ConstraintLayout>(R.id.cl_main)
                    // The error is reported first, then the main container switches to an error
                    // view with a retry action.
                    this@ShopProductDetailActivity.handleError(resource.error)

                    layout.showError {
                        onRetry {
                            // Retry restores the content view and repeats the same two loads that
                            // onResume runs.
                            layout.showContent()
                            loadVariantDetail()
                            observeCartCount()
                        }
                    }
                }

                is Resource.Success -> {
                    val product = resource.data
                    supportActionBar?.title = product.title()

                    showProductImages(product.images())

                    findViewById<TextView>(R.id.tv_title)?.text = product.title()
                    findViewById<TextView>(R.id.tv_price)?.setPriceText(product.price())
                    findViewById<TextView>(R.id.tv_subtitle)?.text = product.subtitle()

                    // check if image url avail or not
                    if (product.imageUrl().isNotEmpty()) {
                        // The share area appears as soon as an image URL exists. Its click
                        // listener is attached only after Glide delivers the bitmap, so taps
                        // before that do nothing.
                        findViewById<ConstraintLayout>(R.id.layout_share_container)?.show()
                        Glide.with(this@ShopProductDetailActivity)
                            .load(product.imageUrl())
                            .asBitmap()
                            .into(
                                ShareImageTarget(product)
                            )
                    } else {
                        findViewById<ConstraintLayout>(R.id.layout_share_container)?.hide()
                    }
                    val description = product.description()

                    // An empty description shows "-" and hides the see-more link. Otherwise the
                    // link opens the full HTML in showDescriptionSheet.
                    if (description.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_information)?.text =
                            Html.fromHtml(description)

                        this@ShopProductDetailActivity.findViewById<TextView>(R.id.tv_see_more_description)
                            ?.show()
                        findViewById<TextView>(R.id.tv_see_more_description)?.setOnClickListener {
                            showDescriptionSheet(description)
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_information)?.text = "-"

                        findViewById<TextView>(R.id.tv_see_more_description)?.hide()
                    }

                    findViewById<ConstraintLayout>(R.id.layout_variant_name_container)?.let { group ->
                        if (!product.isVariantEmpty()) {
                            group.show()
                            findViewById<TextView>(R.id.tv_variant_title)?.text =
                                product.variantName()

                            findViewById<TextView>(R.id.tv_variant_value)?.text =
                                product.variantValue()
                        } else {
                            group.hide()
                        }
                    }

                    // Availability drives both buttons. Available products get an enabled cart
                    // button and a buy button labelled "BELI". Unavailable ones get a greyed,
                    // disabled cart button and a disabled buy button labelled "STOK HABIS".
                    if (product.isAvailable()) {
                        findViewById<Button>(R.id.btn_cart)?.let {
                            it.isEnabled = true
                            it.setTextColor(
                                ContextCompat.getColor(
                                    this@ShopProductDetailActivity,
                                    R.color.state_color_button_text_inverse
                                )
                            )
                            it.background = ContextCompat.getDrawable(
                                this@ShopProductDetailActivity,
                                R.drawable.state_bg_small_button_inverse
                            )
                            it.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_common_action_plus_color,
                                0,
                                0,
                                0
                            )
                            // The listener captures this success's product, so each reload rebinds
                            // the buttons to the latest data.
                            it.setOnClickListener { addOrBuyProduct(product, "ADD_TO_CART") }
                        }

                        findViewById<Button>(R.id.btn_buy)?.let {
                            it.text = "BELI"
                            it.isEnabled = true
                            it.setOnClickListener { addOrBuyProduct(product, "BUY") }
                        }
                    } else {
                        findViewById<Button>(R.id.btn_cart)?.let {
                            // Listeners set by an earlier available state stay attached, but
                            // disabled buttons do not deliver clicks.
                            it.isEnabled = false
                            it.setTextColor(
                                ContextCompat.getColor(
                                    this@ShopProductDetailActivity,
                                    R.color.black12
                                )
                            )
                            it.background = ContextCompat.getDrawable(
                                this@ShopProductDetailActivity,
                                R.drawable.bg_small_button_inverse_inactive
                            )
                            it.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_common_action_plus_grey,
                                0,
                                0,
                                0
                            )
                        }

                        findViewById<Button>(R.id.btn_buy)?.let {
                            it.text = "STOK HABIS"
                            it.isEnabled = false
                        }
                    }
                }
            }
        }

        /**
         * Glide target that keeps the product so the share options can be built once the image
         * bitmap is ready.
         */
        inner class ShareImageTarget(private val product: ProductDetail) :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                findViewById<ConstraintLayout>(R.id.layout_share_container)?.setOnClickListener {
                    Analytics.track("grosir share product")
                    // The share dialog receives a fixed headline and body text, the "image/jpeg"
                    // type, the product's share URL and the loaded bitmap.
                    ShareDialog(
                        this@ShopProductDetailActivity,
                        ShareDialog.Options(
                            Pair(
                                "Tawarkan kepada teman atau keluarga",
                                "Anda juga dapat memberikan penawaran terbaik untuk menjual kembali produk ini."
                            ),
                            "image/jpeg",
                            product.shareUrl(),
                            resource
                        )
                    ).show()
                }
            }
        }
    }
}
