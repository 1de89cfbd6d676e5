/*
 * Shows a coupon handed in through the "ENTITY" extra, with its image, title, validity, quota and
 * description/terms tabs, and lets the user redeem it. Tapping the use button sends the coupon's
 * codes to the view model's voucher check and observes the returned result. A loading result
 * toggles a dialog, a success hands the discount and promo code back to the caller with RESULT_OK
 * and finishes, and a failure shows an error dialog. createIntent writes the same extra key that
 * onCreate reads.
 */
package com.ixrozo.android.coupon.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.bindToErrorHandler
import com.ixrozo.android.arch.error.showMessageDialog
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.getRelativeTimeString
import com.ixrozo.android.recharge.util.setupToolbar
import com.bumptech.glide.Glide
import com.ixrozo.android.widget.RoundedTransformation
import com.ixrozo.common.error.http.InvalidCouponError
import kotlinx.android.synthetic.main.activity_coupon_detail.*
import n.module.app.coupon.model.CouponDetail
import n.module.app.couponuse.CouponDetailViewModel
import n.module.app.couponuse.presentation.adapter.CouponPagerAdapter
import n.module.app.couponuse.presentation.fragment.CouponDescriptionFragment
import n.module.app.couponuse.presentation.fragment.CouponDescriptionFragment as CouponTermsFragment
import core.modules.common.ext.hide
import core.modules.common.ext.show
import org.koin.androidx.viewmodel.ext.android.getViewModel

class UseCouponDetailActivity : AppCompatActivity() {

	// View model resolved from the container, scoped to this activity as its owner
	private val viewModel: CouponDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
		// Resolved on first access, which happens on the first tap of the use button; the NONE
		// mode skips synchronization.
		getViewModel<CouponDetailViewModel>()
	}

	private val progressHelper by lazy {
		// Created only when the first loading state arrives.
		LoadingDialog(this)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_coupon_detail)
		setupToolbar()
		// When the extra is missing, nothing is bound and the layout stays as inflated.
		intent?.getParcelableExtra<CouponDetail>("ENTITY")?.let(::bindCouponDetail)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean =
		when (item?.itemId) {
			// The toolbar's up arrow acts like back, so the caller gets the default cancelled
			// result.
			android.R.id.home -> {
				onBackPressed()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}

	private fun bindCouponDetail(couponDetail: CouponDetail) {
		// Pairs of tab title and page, whose order sets the tab order: description first, then
		// terms, both built from the same fragment class with different text.
		listOf(
			getString(R.string.label_title_coupon_description) to CouponDescriptionFragment.newInstance(couponDetail.description),
			getString(R.string.label_title_coupon_terms) to CouponTermsFragment.newInstance(couponDetail.terms)
		).let { screenList ->
			Glide.with(this@UseCouponDetailActivity).load(couponDetail.imageUrl).let {
				it.placeholder(R.drawable.gliderplaceholder)
				it.transform(RoundedTransformation(this@UseCouponDetailActivity, 4, 1))
				it.into(ivCoupon)
			}

			tvCouponTitle?.text = couponDetail.title
			// The buy controls are hidden and the use control is shown, because this screen only
			// redeems.
			llCoupon?.hide()
			buttonBuy?.hide()

			// Joins the label, a space and the first element of the relative-time pair.
			getString(R.string.label_valid_until).plus(" ${
			couponDetail.validUntil.getRelativeTimeString(this@UseCouponDetailActivity).first
			}").let {
				tvValidUntil?.text = it
			}

			// A null or zero quota hides the block. For example, a quota of 3 shows "3 kupon",
			// while a null quota still sets "0 kupon" but leaves it hidden.
			clCouponQuota?.visibility = if ((couponDetail.quota?.toInt() ?: 0) > 0) View.VISIBLE else View.GONE
			tvCouponQuota?.text = (couponDetail.quota?.toInt() ?: 0).toString().plus(" kupon")
			flUseCoupon?.show()

			tvUseCoupon?.apply {
				text = getString(R.string.button_use)
				setOnClickListener {
					submitCoupon(couponDetail)
				}
			}

			vpCoupon?.apply {
				adapter = CouponPagerAdapter(screenList, supportFragmentManager)
			}

			tabCoupon?.apply {
				setupWithViewPager(vpCoupon)
			}
		}
	}

	private fun submitCoupon(couponDetail: CouponDetail) {
		requestUseCoupon(
			couponDetail.couponCode,
			couponDetail.merchantCode,
			couponDetail.productCode,
			couponDetail.msisdn
		)
	}

	private fun requestUseCoupon(couponCode: String,
								 merchantCode: String,
								 productCode: String,
								 msisdn: String) {
		// Every call starts a new check and attaches an observer bound to this activity's
		// lifecycle.
		viewModel.submitVoucherCheck(couponCode, merchantCode, productCode, msisdn)
			.observe(this, Observer { result ->
				result?.let {
					when (it) {
						is Resource.Loading ->
							progressHelper.bindTo(it.isLoading)
						is Resource.Success ->
							Intent().apply {
								// The result data is a pair: its first element is returned as
								// DISCOUNT and its second as PROMO_CODE.
								putExtra("DISCOUNT", it.data.first)
								putExtra("PROMO_CODE", it.data.second)
							}.let { intent ->
								setResult(Activity.RESULT_OK, intent)
								finish()
							}
						is Resource.Failure ->
							bindToErrorHandler(it.error,
								onError = { error ->
									if (error is InvalidCouponError) {
										// Only an invalid-coupon error shows its own message; any
										// other error gets the default dialog.
										showMessageDialog(errorMessage = error.errorMessage)
									} else {
										showMessageDialog()
									}
								})
					}
				}
			})
	}
	companion object {

		fun createIntent(context: Context, entity: CouponDetail) =
			Intent(context, UseCouponDetailActivity::class.java).apply {
				// The key must match the one onCreate reads.
				putExtra("ENTITY", entity)
			}
	}
}
