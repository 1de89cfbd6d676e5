/*
 * Shows one coupon product and lets the user buy it. onStart reads four codes from the launch
 * intent and observes the view model's detail stream, which either swaps a loading or error state
 * into the content layout or binds the product image, texts and two description tabs. The buy
 * button then observes a price request built from the type code and the detail's plan code. Its
 * loading flag drives a dialog, and a success value is passed as an invoice number to the payment
 * chooser. Extras must be written through createIntent, because both sides rely on the same four
 * key strings.
 */
package com.ixrozo.android.coupon.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.common.extension.CurrencyFormatter
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.arch.ext.handleError
import com.ixrozo.android.arch.ext.showMessage
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.bumptech.glide.Glide
import com.ixrozo.android.widget.RoundedTransformation as RoundedCornersTransformation
import com.ixrozo.android.widget.WrapViewPager
import com.ixrozo.common.error.http.CommonError
import core.shared.main.coupon.model.CouponDetail
import core.shared.main.coupon.viewmodel.CouponDetailViewModel
import n.module.app.couponuse.presentation.adapter.CouponPagerAdapter
import n.module.app.couponuse.presentation.fragment.CouponDescriptionFragment as CouponTypeFragment
import com.ixrozo.common.extension.CurrencyFormatter as MoneyFormatter
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BuyCouponDetailActivity : AppCompatActivity() {

    // resolved from the dependency container with this activity as owner
    private val viewModel: CouponDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<CouponDetailViewModel>()
    }

    /**
     * Built on first use, so the dialog only exists once a price request reports loading.
     */
    private val loadingHelper: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    companion object Launcher {

        /**
         * Packs the four codes as string extras. observeCouponDetail reads them back by the same
         * keys, and the type code is read again when buying.
         */
        fun createIntent(
            context: Context,
            categoryCode: String,
            typeCode: String,
            operatorCode: String,
            planCode: String
        ): Intent {
            val intent = Intent(context, BuyCouponDetailActivity::class.java)
            intent.putExtra("CATEGORY_CODE", categoryCode)
            intent.putExtra("TYPE_CODE", typeCode)
            intent.putExtra("OPERATOR_CODE", operatorCode)
            intent.putExtra("PLAN_CODE", planCode)
            return intent
        }
    }

    /**
     * Loading shows or hides the dialog, success opens payment with the emitted string as the
     * invoice number, and failure is shown as a message.
     */
    private fun observeCouponPrice(typeCode: String, planCode: String) {
        viewModel.getCouponPrice(typeCode, planCode)
            .observe(this@BuyCouponDetailActivity, Observer { res: Resource<String> ->
                when (res) {
                    is Resource.Loading -> setLoading(res.value)
                    is Resource.Success -> openPaymentChooser(res.value)
                    is Resource.Failure -> showThrowableError(res.value)
                }
            })
    }

    private fun observeCouponDetail() {
        // getStringExtra gives null for a missing key, so an activity started without createIntent
        // passes nulls on to the view model.
        val categoryCode = intent.getStringExtra("CATEGORY_CODE")
        val typeCode = intent.getStringExtra("TYPE_CODE")
        val operatorCode = intent.getStringExtra("OPERATOR_CODE")
        val planCode = intent.getStringExtra("PLAN_CODE")

        viewModel.getCouponDetail(categoryCode, typeCode, operatorCode, planCode).observe(this@BuyCouponDetailActivity,
                Observer { it ->
                    when (it) {
                        is Resource.Loading -> findViewById<ConstraintLayout>(R.id.layoutContent).let { layout ->
                            if (layout != null) {
                                if (it.value) {
                                    ViewStateUtils.showLayout(layout, R.layout.layout_loading_default_detail)
                                } else {
                                    ViewStateUtils.hideLayout(layout)
                                }
                            }
                        }
                        is Resource.Success -> bindCouponDetail(it.value)
                        is Resource.Failure -> handleError(it.value, { showRetryLayout() }, onCommonError = { error ->
                            showCommonError(error)
                            showMessage(error.errorMessage)
                        })
                    }
                })
    }

    private fun showCommonError(it: CommonError) {
        findViewById<ConstraintLayout>(R.id.layoutContent)?.let { layout ->
            ViewStateUtils.showErrorState(layout) {
                message(it.errorMessage)
            }
        }
    }

    private fun showThrowableError(it: Throwable) {
        // Falls back to a fixed text when the error carries no message.
        handleError(it, { err ->
            showMessage(
                err.message ?: "Terjadi kesalahan di sisi server atau internet anda, silahkan coba lagi."
            )
        })
    }

    private fun showRetryLayout() {
        findViewById<ConstraintLayout>(R.id.layoutContent)?.let { layout ->
            ViewStateUtils.showErrorState(layout) {
                // Retry clears the error state first so the content is back to its plain state,
                // then observes the detail again from the same intent extras.
                retry {
                    with(findViewById<ConstraintLayout>(R.id.layoutContent)) {
                        if (this != null)
                            ViewStateUtils.clearState(this)
                    }
                    observeCouponDetail()
                }
            }
        }
    }

    private fun openPaymentChooser(invoiceNumber: String) {
        startActivity(OrderPaymentChooserActivity.createIntent(this@BuyCouponDetailActivity, invoiceNumber))
    }

    private fun setLoading(loading: Boolean) {
        loadingHelper.isVisible = loading
    }

    private fun bindCouponDetail(couponDetail: CouponDetail) {
        // init viewpager
        val listPage = listOf(
                Pair(couponDetail.category.first, CouponTypeFragment.newInstance(couponDetail.category.second)),
                Pair(couponDetail.operator.first, CouponTypeFragment.newInstance(couponDetail.operator.second))
        )

        // The Glide request gets a placeholder and a rounded-corner transform before into starts
        // the load into imageCoupon.
        val request = Glide.with(this).load(couponDetail.product.imageUrl)
        request.placeholder(R.drawable.gliderplaceholder)
        request.transform(RoundedCornersTransformation(this, 4, 1))
        request.into(findViewById<ImageView>(R.id.imageCoupon))

        findViewById<TextView>(R.id.textCouponName)?.text = couponDetail.product.name
        // MoneyFormatter and CurrencyFormatter are the same class under two import names, and the
        // price info uses the overload that also takes this context.
        findViewById<TextView>(R.id.textCouponPrice)?.text = MoneyFormatter.format(couponDetail.product.price)
        findViewById<TextView>(R.id.textCouponDescription)?.text = couponDetail.description
        // The label and the formatted amount are joined with a space and parsed as HTML, so markup
        // in the label is rendered.
        findViewById<TextView>(R.id.textPriceInfo)?.text = Html.fromHtml(
                "${couponDetail.priceInfo.first} ${CurrencyFormatter.format(
                        couponDetail.priceInfo.second, this
                )}"
        )

        findViewById<WrapViewPager>(R.id.viewPager)?.let {
            it.adapter = CouponPagerAdapter(listPage, supportFragmentManager)
        }

        // Runs after the adapter is set so the tabs take their titles from it.
        findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(findViewById<WrapViewPager>(R.id.viewPager))

        findViewById<TextView>(R.id.buttonBuy)?.setOnClickListener {
            // The plan code comes from the loaded detail, not from the intent extra.
            val typeCode = intent.getStringExtra("TYPE_CODE")
            observeCouponPrice(typeCode, couponDetail.planCode)
        }

    }

    /**
     * Only sets up views and the toolbar, because loading starts in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_detail)
        ToolbarHelper.setup(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The toolbar's up arrow acts as back, and the event counts as handled.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen asks the view model for the detail
        // again.
        observeCouponDetail()
    }
}
