/*
 * Shows the payment-success screen by filling the hooks of BaseAuthActivity with a title, a
 * description, a Lottie asset name, an analytics name and one button. Both the button and the back
 * key start the home intent built by the injected RechargeViewModel instead of calling the default
 * back handling. Subclasses can replace the button through getBackButtonAction and the tracking
 * step through initPresenter.
 */
package com.ixrozo.android.order.success

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseAuthActivity
import lib.core.base.navigation.RechargeViewModel
import lib.common.app.tracker.ScreenTracker
import org.koin.android.ext.android.inject

open class PaymentSuccessActivity : BaseAuthActivity() {
	private val viewModel: RechargeViewModel by inject()

	override fun onBackPressed() {
		startActivity(viewModel.createHomeIntent(this))
	}

	override fun getDialogTitle(): String = getString(R.string.label_success_payment)

	override fun getDescription(): String = getString(R.string.label_success_payment_description)

	open fun getBackButtonAction(): Pair<String, () -> Unit> = getString(R.string.label_button_back_to_home) to { onBackPressed() }

	override fun getButtonAction() = getBackButtonAction()

	override fun getAnalyticsName() = "PaymentSuccess"

	override fun getLottieAssetName(): String = "lottie_paymentsuccess.json"

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs after super.onCreate, so the base setup is done before the screen is tracked.
		initPresenter()
	}

	protected open fun initPresenter() {
		ScreenTracker(this)
	}

	companion object {

		fun createIntent(context: Context): Intent {
			return Intent(context, PaymentSuccessActivity::class.java)
		}
	}
}
