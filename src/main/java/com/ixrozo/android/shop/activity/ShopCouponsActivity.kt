/*
 * Lists the user's coupons and lets them redeem one, either straight from the list or through the
 * detail screen. onCreate binds the adapter, wires its two click callbacks and starts
 * observeCoupons. observeCoupons maps each Resource state onto the clInfBoxShopCoupon container as
 * loading, empty or cleared, then refills the adapter. Both redemption paths end the same way: a
 * success toast, RESULT_OK for this screen's caller, and finish. A redemption from the list is
 * handled by submitCoupon. A redemption on the detail screen comes back through onActivityResult
 * with request code 10004.
 */
package com.ixrozo.android.shop.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.ErrorHandler
import com.ixrozo.android.arch.extension.ViewStateUtils
import com.ixrozo.android.base.presentation.DialogHelper
import com.ixrozo.android.base.presentation.DialogParams
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.shop.ShopViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopCouponsActivity : AppCompatActivity() {

    // Resolved through the dependency injection container, owned by this activity
    private val viewModel: ShopViewModel by viewModel()

    private val progressHelper by lazy {
        LoadingDialog(this)
    }

    /**
     * Created lazily on first use in onCreate and kept for the activity's lifetime, so every
     * coupons emission refills the same instance.
     */
    private val adapter by lazy { CouponAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shop_coupons)

        ToolbarHelper.setup(this)

        findViewById<RecyclerView>(R.id.rvCoupons)?.adapter = adapter
        // Tapping a coupon opens its detail screen with request code 10004. That code must match
        // the branch in onActivityResult, or a redemption made there is not picked up here.
        adapter.setOnCouponClick {
            startActivityForResult(ShopCouponDetailActivity.createIntent(this, it), 10004)
        }
        // The use button asks for the same confirmation as the detail screen, then redeems the
        // tapped coupon's code directly.
        adapter.setOnUseClick {
            DialogHelper.create(this, DialogParams(
                title = "Gunakan Kupon",
                msg = "Apakah Anda yakin menggunakan kupon ${it.title} pada transaksi belanja?",
                primaryBtnText = "GUNAKAN",
                primaryBtnOnClick = {
                    submitCoupon(it.code)
                }
            )).show()
        }

        // Called after the adapter is attached and its callbacks are set, so the first Success
        // already has a bound list to fill.
        observeCoupons()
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

    /**
     * Only a RESULT_OK for request 10004 is acted on. Pressing back on the detail screen returns
     * without it, and this list stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10004 -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Kupon berhasil digunakan", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * The Loading flag toggles a loading layout inside clInfBoxShopCoupon: true shows it, false
     * dismisses it. Failures go to ErrorHandler with a generic-error fallback.
     */
    private fun observeCoupons() {
        viewModel.coupons().observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> {
                    if (resource.isLoading) {
                        findViewById<ConstraintLayout>(R.id.clInfBoxShopCoupon)?.let {
                            ViewStateUtils.showLoading(it, R.layout.layout_loading_default_list)
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.clInfBoxShopCoupon)?.let {
                            ViewStateUtils.dismissLoading(it)
                        }
                    }
                }
                is Resource.Success -> {

                    val list = resource.data
                    // An empty list shows the not-found illustration and texts. A non-empty list
                    // clears any earlier state from the container so the rows become visible.
                    if (list.isEmpty()) {
                        findViewById<ConstraintLayout>(R.id.clInfBoxShopCoupon)?.let {
                            ViewStateUtils.showEmptyState(it,
                                    R.drawable.il_still_notfoundglobal,
                                    getString(R.string.label_coupon_not_found),
                                    getString(R.string.label_coupon_not_found_description)
                            )
                        }
                    } else {
                        findViewById<ConstraintLayout>(R.id.clInfBoxShopCoupon)?.let {
                            ViewStateUtils.clearState(it)
                        }
                    }

                    // The adapter is emptied and refilled on every Success, including when the
                    // list is empty.
                    adapter.clearItems()
                    adapter.setItems(resource.data)
                }
                is Resource.Failure -> ErrorHandler.handleError(this, resource.error, {
                    ErrorHandler.showError(this)
                })
            }
        })
    }

    /**
     * Each call observes what redeemCoupon returns, tied to this activity's lifecycle. Loading
     * toggles the progress dialog, and Success repeats the same toast, RESULT_OK and finish that
     * onActivityResult uses for detail-screen redemptions.
     */
    private fun submitCoupon(code: String) {
        viewModel.redeemCoupon(code).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> {
                    progressHelper.setLoading(resource.isLoading)
                }
                is Resource.Success -> {
                    Toast.makeText(this, "Kupon berhasil digunakan", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is Resource.Failure -> ErrorHandler.handleError(this, resource.error, {
                    ErrorHandler.showError(this)
                })
            }
        })
    }

    companion object {

        /**
         * Carries no extras; the list comes entirely from the view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ShopCouponsActivity::class.java)
        }

    }

}
