/*
 * Shows the full details of one coupon, received as a parcelled CouponEntity in the launch intent.
 * onCreate inflates the layout and toolbar, then binds the coupon only if the extra is present.
 * Binding loads the image, formats the value, shows or hides the quantity and expiry rows based on
 * the data, and hides the label, buy button and container. It also attaches a two-tab pager
 * holding the description and the terms. The toolbar's home item acts as back.
 */
package com.ixrozo.android.coupon.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.formatDate
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.RoundedTransformation as RoundedCornersTransform
import com.ixrozo.android.widget.WrapViewPager
import core.modules.common.ext.hide
import com.ixrozo.common.extension.currencyFormat
import n.module.app.couponuse.presentation.adapter.CouponPagerAdapter
import n.module.app.couponuse.presentation.fragment.CouponDescriptionFragment
import n.module.app.couponuse.presentation.fragment.CouponDescriptionFragment as CouponTermsFragment
import core.app.main.data.coupon.CouponEntity
import com.bumptech.glide.Glide as ImageLoader
import org.joda.time.DateTime
import kotlin.math.roundToInt

class MyCouponDetailActivity : AppCompatActivity() {

    companion object {
        private const val KEY_ENTITY = "ENTITY"

        /**
         * The entity travels as a Parcelable extra and is read back with getParcelableExtra under
         * the same key.
         */
        fun newIntent(context: Context, entity: CouponEntity): Intent {
            return Intent(context, MyCouponDetailActivity::class.java).apply {
                putExtra(KEY_ENTITY, entity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon_detail)
        setupToolbar()

        // With no entity extra, bindCoupon is skipped and the layout stays in its unbound state.
        intent?.getParcelableExtra<CouponEntity>(KEY_ENTITY)?.let {
            bindCoupon(it)
        }
    }

    private fun bindCoupon(coupon: CouponEntity) {
        // List order sets tab order: description first, then terms. Both pages use the same
        // fragment class under two import names.
        val pages = listOf(
            Pair(getString(R.string.label_title_coupon_description), CouponDescriptionFragment.newInstance(coupon.description)),
            Pair(getString(R.string.label_title_coupon_terms), CouponTermsFragment.newInstance(coupon.terms)))

        // The calls inside apply set the placeholder and the rounded transform, and into then
        // starts the load into iv_coupon_image.
        ImageLoader.with(this)
            .load(coupon.imageUrl)
            .apply {
                placeholder(R.drawable.gliderplaceholder)
                transform(RoundedCornersTransform(this@MyCouponDetailActivity, 4, 1))
                into(findViewById<ImageView>(R.id.iv_coupon_image))
            }

        findViewById<TextView>(R.id.tv_coupon_title)?.text = coupon.title
        // A PERCENT value of 12.6 rounds to "13 %"; any other type is shown with currencyFormat.
        findViewById<TextView>(R.id.tv_coupon_value)?.text = when (coupon.type) {
            "PERCENT" -> "${coupon.value.roundToInt()} %"
            else -> coupon.value.currencyFormat()
        }
        findViewById<TextView>(R.id.tv_coupon_label)?.visibility = View.GONE
        findViewById<TextView>(R.id.buttonBuy)?.visibility = View.GONE
        // An empty expiresAt yields "-", but the expiry row is hidden at that point anyway. Only
        // the first element of formatDate's pair is used.
        val expiresText =
            if (coupon.expiresAt.isNotEmpty()) formatDate(DateTime(coupon.expiresAt), this).first else "-"
        val expiryLabelText = "${getString(R.string.label_valid_until)} $expiresText"

        val quantityText = "${coupon.quantity} kupon"
        // A quantity of 3 shows "3 kupon"; a quantity of 0 or less hides the whole row, though its
        // text is still set.
        findViewById<ConstraintLayout>(R.id.cl_coupon_quantity)?.visibility =
            if (coupon.quantity > 0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_coupon_quantity)?.text = quantityText

        findViewById<TextView>(R.id.tv_coupon_valid_until)?.apply {
            visibility = if (coupon.expiresAt.isNotEmpty()) View.VISIBLE else View.GONE
            text = expiryLabelText
        }

        findViewById<WrapViewPager>(R.id.vp_coupon_info)?.adapter =
            CouponPagerAdapter(pages, supportFragmentManager)

        // Links the tabs to the pager so that selecting a tab and swiping pages stay in sync.
        findViewById<TabLayout>(R.id.tab_coupon_info)?.setupWithViewPager(findViewById<WrapViewPager>(R.id.vp_coupon_info))

        findViewById<FrameLayout>(R.id.fl_coupon_container)?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // android.R.id.home is the toolbar's up arrow, which is handled as back and consumed by
        // returning true.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
