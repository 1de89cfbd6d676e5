/*
 * Shows a random-discount success screen. PercentageAnimationCustomView first cycles random
 * percentages and then settles on the percentage from the intent. Its finish callback reveals the
 * title, description and home button and plays a Lottie animation. A 1.5 s CountDownTimer, kept in
 * the timer field, then stops and hides that animation. createIntent writes the extras that
 * onCreate reads back, and a missing double falls back to 0.0.
 */
package com.ixrozo.android.order.success

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.widget.TextView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.order.success.customview.PercentageAnimationCustomView
import lib.common.app.tracker.ScreenTracker
import com.ixrozo.common.extension.formatCurrency
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject

class PaymentSuccessRandomDiscountPercentageActivity : BaseActivity() {

	override fun getScreenName(): String
		= "PaymentSuccessRandomDiscountPercentageActivity"

	private var timer : CountDownTimer? = null

	private val navigator: RechargeViewModel by inject()

	fun setTimer(timer: CountDownTimer?) {
		this.timer = timer
	}

	fun getTimer() = timer

	private fun trackScreenView() {
		ScreenTracker(this)
	}

	override fun onBackPressed() {
		startActivity(navigator.createHomeIntent(this))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_payment_success_random_discount_percentage)

		// The discount is shown as its absolute value, so -15000.0 and 15000.0 give the same text.
		// It gets the "Rp " prefix and formatCurrency formatting, goes into the title format
		// string and is then parsed as HTML.
		findViewById<TextView>(R.id.title_random_discount).text =
			Html.fromHtml(String.format(getString(R.string.title_random_discount),"Rp " + Math.abs(intent.getDoubleExtra(
				AMOUNT_DISCOUNT,0.0)).formatCurrency()))

		findViewById<TextView>(R.id.desc_random_discount).text = Html.fromHtml(getString(R.string.desc_random_discount))

		// The title, description and button are made visible only in this callback, which runs
		// once the view's whole countdown chain has ended.
		findViewById<PercentageAnimationCustomView>(R.id.percentage_random_discount).showDiscount(
			percentage = intent.getDoubleExtra(PERCENTAGE, 0.0),
			source = intent.getStringExtra(NOTE), onFinishAnimationListener = {
				findViewById<LottieAnimationView>(R.id.convety_random_discount).playAnimation()

				findViewById<TextView>(R.id.title_random_discount).apply {
					isVisible = true
				}

				findViewById<TextView>(R.id.desc_random_discount).apply {
					isVisible = true
				}

				findViewById<IxrozoButton>(R.id.button_error_retry).apply {
					isVisible = true
				}
				setTimer(object : CountDownTimer(1500.toLong(), 1) {
					override fun onTick(millisUntilFinished: Long) {

					}

					override fun onFinish() {
						findViewById<LottieAnimationView>(R.id.convety_random_discount).cancelAnimation()
						findViewById<LottieAnimationView>(R.id.convety_random_discount).isVisible = false
					}

				})
				getTimer()?.start()
			}
		)

		findViewById<IxrozoButton>(R.id.button_error_retry).setOnClickListener {
			startActivity(navigator.createHomeIntent(this))
		}

		trackScreenView()
	}

	/**
	 * Cancels the pending timer so that its onFinish does not reach the Lottie view after the
	 * window is gone.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		getTimer()?.cancel()
	}

	companion object {
		private const val AMOUNT_DISCOUNT = "AMOUNT_DISCOUNT"
		private const val PERCENTAGE = "PERCENTAGE"
		private const val NOTE = "NOTE"

		/**
		 * The extra keys are private, so this is the only way shown to fill the values that
		 * onCreate reads.
		 */
		fun createIntent(context: Context, amountDiscount: Double, percentage: Double, note: String): Intent {
			return Intent(
				context,
				PaymentSuccessRandomDiscountPercentageActivity::class.java
			).apply {
				putExtra(AMOUNT_DISCOUNT, amountDiscount)
				putExtra(PERCENTAGE, percentage)
				putExtra(NOTE, note)
			}
		}
	}


}
