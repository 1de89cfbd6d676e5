/*
 * A padded vertical LinearLayout that inflates one text for the percentage and one for its source,
 * then animates the percentage. showDiscount starts a chain of CountDownTimers at step 0. Each
 * timer, when it finishes, shows a random value and starts the next step until the step passes 70.
 * After that it shows the real percentage and calls the caller's listener. Each new timer replaces
 * countDownTimer, so detaching cancels only the one in flight.
 */
package com.ixrozo.android.order.success.customview

import android.content.Context
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrozo.android.R
import lib.android.core.view.inflateLayout
import kotlin.math.abs

class PercentageAnimationCustomView : LinearLayout {

	private val percentageView: TextView
	private val resourceView: TextView
	private var countDownTimer : CountDownTimer? = null

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
		context,
		attrs,
		defStyle
	) {
		setBackgroundResource(R.drawable.background_discount_display_animation)
		gravity = Gravity.CENTER_HORIZONTAL

		orientation = VERTICAL
		// Converts 24 dp to pixels for the screen density, e.g. 72 px at density 3.0.
		val padding = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 24f,
			resources.displayMetrics
		).toInt()
		setPadding(
			padding,
			padding,
			padding,
			padding
		)

		inflateLayout(R.layout.custom_view_success_payment_random_discount_animation, true)
		percentageView = findViewById(R.id.text_view_discount_percentage)
		resourceView = findViewById(R.id.text_view_discount_resource)
	}

	// Shows a random percentage after each step until start passes 70, then calls onFinishAnimation
	private fun runCountdown(start: Double, onFinishAnimation: () -> Unit) {
		countDownTimer = object : CountDownTimer(
			calculateDuration(start), 1
		) {
			override fun onTick(millisUntilFinished: Long) {

			}

			override fun onFinish() {
				percentageView.text =
					buildPercentageText(Math.floor(Math.random() * 1000) / 10)
				// Steps 0 through 71 each get a timer, 72 in all, before the final callback runs.
				if (start <= 70)
					runCountdown(start + 1, onFinishAnimation)
				else
					onFinishAnimation()
			}
		}
		countDownTimer?.start()
	}

	private fun buildPercentageText(percentage: Double): SpannableStringBuilder =
		SpannableStringBuilder().apply {
			// The decimal point becomes a comma, e.g. 12.5 is shown as 12,5 before the label.
			val strPercentage = percentage.toString().replace(".", ",")
			append(strPercentage)
			val strPercent = resources.getString(R.string.label_percentage)
			append(strPercent)
			// Shrinks only the appended label to half size, leaving the number at full size.
			setSpan(
				RelativeSizeSpan(0.5f),
				length - strPercent.length,
				length,
				0
			)
		}


	fun showDiscount(percentage: Double, source: String, onFinishAnimationListener: () -> Unit) {
		resourceView.text = source
		runCountdown(0.0) {
			percentageView.apply {
				text = buildPercentageText(percentage)
			}
			onFinishAnimationListener()
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		countDownTimer?.cancel()
	}

	private fun calculateDuration(input : Double): Long {
		// Duration grows with the cube of the step: step 10 gives 0.2, which truncates to 0 ms;
		// step 50 gives 25 ms; step 71 gives 357911 / 5000, which truncates to 71 ms. Early steps
		// therefore pass almost at once, and the changes slow toward the end.
		return abs((input*input*input)/5000.00).toLong().also {
			Log.d("TestTimer", it.toString())
		}
	}

}
