/*
 * Hosts the PDAM recharge flow: a detail screen opens first, and a plan chooser is pushed when a
 * product is picked. The product type and the optional recharge number come from the launch intent
 * and are passed to both fragments. onProductSelected from PDAMActivityListener is the only shown
 * step that moves the flow forward. Back presses and the toolbar home button are offered to the
 * current fragment first when it is a BackPressHandler.
 */
package com.ixrozo.android.recharge.pdam.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import lib.module.common.fragment.currentFragment
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.pdamscreen.fragment.PDAMPlanChooserFragment
import com.ixrozo.android.recharge.pdamscreen.fragment.PDAMPlanDetailFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

/**
 * Activity hosting the PDAM recharge fragments.
 */
class RechargePDAMActivity: AppCompatActivity(), PDAMActivityListener {

	companion object Factory {

		fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
			val intent = Intent(context, RechargePDAMActivity::class.java)
			intent.putExtra("PRODUCT_TYPE", productType)
			// rechargeNo may be null, and onCreate reads it without an assertion, while
			// PRODUCT_TYPE is asserted non-null.
			intent.putExtra("RECHARGE_NO", rechargeNo)
			return intent
		}

	}

	/**
	 * customerNo defaults to empty, and the one caller, onProductSelected, passes none.
	 */
	private fun showPlanChooserFragment(category: String, operatorCode: String, planCode: String, name: String, rechargeNo: String?, customerNo: String = "") {
		val fm = supportFragmentManager
		val tx = fm.beginTransaction()
		tx.replace(android.R.id.content,
			PDAMPlanChooserFragment.newInstance(category, operatorCode, planCode, name, rechargeNo, customerNo),
			"RechargePDAMPlanChooserFragment")
		// Added to the back stack so that back returns to the detail screen.
		tx.addToBackStack(null)
		tx.commit()
	}

	private fun showPlanDetailFragment(category: String, rechargeNo: String?) {
		val fm = supportFragmentManager
		// Empties the back stack so the detail screen becomes the root and a back press from it
		// leaves the activity.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
		val tx = fm.beginTransaction()
		tx.replace(android.R.id.content,
			PDAMPlanDetailFragment.newInstance(category, rechargeNo),
			"RechargePDAMPlanChooserFragment")
		tx.commit()
	}

	override fun onProductSelected(operatorCode: String, planCode: String, name: String) {
		showPlanChooserFragment(productType, operatorCode, planCode, name, rechargeNo)
	}

	private var productType: String = ""
	private var rechargeNo: String? = ""

	override fun onBackPressed() {
		var handled = false
		val fragment = supportFragmentManager.currentFragment()
		if (fragment is BackPressHandler) handled = fragment.handleBackPress()
		if (!handled) super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ToolbarHelper.setupToolbar(this)
		productType = intent.getStringExtra("PRODUCT_TYPE")!!
		rechargeNo = intent.getStringExtra("RECHARGE_NO")
		// Runs only on first creation; after recreation the fragment manager restores the screens,
		// while the fields are re-read from the intent above.
		if (savedInstanceState == null) showPlanDetailFragment(productType, rechargeNo)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean =
		if (item?.itemId == android.R.id.home) {
			onBackPressed()
			true
		} else {
			super.onOptionsItemSelected(item)
		}
}
