/*
 * Shows a single coupon passed in by its caller and lets the user redeem it. onCreate fills the
 * title, description, expiry date and image from the coupon in the intent. The redeem button asks
 * for confirmation before calling submitCoupon. submitCoupon observes the view model's redemption
 * result. On success it returns RESULT_OK, which the list screen reads after starting this screen
 * with startActivityForResult.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.DialogParams
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.shop.ShopViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.ixrozo.android.shop.model.Coupon
import org.joda.time.DateTime

class ShopCouponDetailActivity : AppCompatActivity() {

    // Resolved through the dependency injection container, owned by this activity
    private val viewModel: ShopViewModel by viewModel()

    /**
     * Built lazily, so the loading dialog is only created once a redemption reports a Loading
     * state.
     */
    private val progressHelper by lazy {
        LoadingDialog(this)
    }

    /**
     * Read from the "BUNDLE" extra on first access, which is onCreate. The key must match the one
     * written by createIntent.
     */
    private val coupon by lazy {
        intent.getParcelableExtra<Coupon>("BUNDLE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shop_coupon_detail)

        ToolbarHelper.setup(this)

        findViewById<TextView>(R.id.tvCouponTitle)?.text = coupon.title
        findViewById<TextView>(R.id.tvCouponDescription)?.text = coupon.description
        // The raw expiryDate is wrapped in a Joda DateTime before formatting, and only the text of
        // the formatted result is shown.
        findViewById<TextView>(R.id.tvCouponExpiry)?.text = ActivityUtils.formatDate(DateTime(coupon.expiryDate), this).text
        com.bumptech.glide.Glide.with(this)
            .load(coupon.imageUrl)
            .apply {
                placeholder(R.drawable.gliderplaceholder)
                into(findViewById<ImageView>(R.id.ivCoupon))
            }

        // Redemption only starts from the dialog's primary button, so dismissing the dialog leaves
        // the coupon unused.
        findViewById<TextView>(R.id.tvUseCoupon)?.setOnClickListener {
            DialogHelper.create(this, DialogParams(
                title = "Gunakan Kupon",
                msg = "Apakah Anda yakin menggunakan kupon ${coupon.title} pada transaksi belanja?",
                primaryBtnText = "GUNAKAN",
                primaryBtnOnClick = {
                    submitCoupon(coupon.code)
                }
            )).show()
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) acts like the back button; every other item goes
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loading states show or hide the progress dialog. Success sets RESULT_OK and closes this
     * screen, so the opener's onActivityResult sees the redemption. Failure passes the throwable
     * to ErrorHandler together with a fallback that shows a generic error.
     */
    private fun submitCoupon(code: String) {
        viewModel.redeemCoupon(code).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> {
                    progressHelper.setLoading(resource.isLoading)
                }
                is Resource.Success -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is Resource.Failure -> ErrorHandler.handleError(this, resource.throwable, {
                    ErrorHandler.showError(this)
                })
            }
        })
    }

    companion object {

        /**
         * Puts the coupon under "BUNDLE", the same key that the coupon property reads back.
         */
        fun createIntent(context: Context, entity: Coupon): Intent {
            return Intent(context, ShopCouponDetailActivity::class.java).apply {
                putExtra("BUNDLE", entity)
            }
        }

    }

}
