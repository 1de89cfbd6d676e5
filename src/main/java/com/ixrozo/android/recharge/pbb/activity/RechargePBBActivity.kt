/*
 * Runs a three-step recharge flow in the activity's content area: first a plan chooser, then a
 * year picker, then a number input. onCreate copies the codes from the launch intent into fields,
 * and every step receives them. The fragments report progress through the PBBActivityListener
 * callbacks, which store the chosen plan and push the next step onto the back stack. Back presses,
 * including the toolbar home button, go first to the current fragment when it is a
 * BackPressHandler. The chosen plan code is saved across recreation because the last step reads it
 * from the field.
 */
package com.ixrozo.android.recharge.pbb.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import lib.module.common.fragment.currentFragment
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.pbbscreen.fragment.PBBInputNumberFragment
import com.ixrozo.android.recharge.pbbscreen.fragment.PBBPlanChooserFragment
import com.ixrozo.android.recharge.pbbscreen.fragment.PBBYearFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

/**
 * Activity hosting the PBB recharge steps: plan chooser, year selection and number input.
 */
class RechargePBBActivity: AppCompatActivity(), PBBActivityListener {

	companion object Factory {

		/**
		 * The extra keys must match the ones onCreate reads, and onCreate asserts that all three
		 * are non-null.
		 */
		fun createIntent(context: Context, categoryCode: String, typeCode: String, operatorCode: String): Intent {
			val intent = Intent(context, RechargePBBActivity::class.java)
			intent.putExtra("CATEGORY_CODE", categoryCode)
			intent.putExtra("TYPE_CODE", typeCode)
			intent.putExtra("OPERATOR_CODE", operatorCode)
			return intent
		}

	}

	/**
	 * show input number frag
	 */
	private fun showInputNumberFragment(maxMonth: Int) {
		val fm = supportFragmentManager
		val tx = fm.beginTransaction()
		tx.replace(android.R.id.content,
			PBBInputNumberFragment.newInstance(categoryCode, typeCode, operatorCode, planCode, maxMonth),
			"RechargePBBInputNumberFragment")
		// Back from the number input returns to the year step.
		tx.addToBackStack(null)
		tx.commit()
	}

	/**
	 * show plan chooser frag
	 */
	private fun showPlanChooserFragment() {
		val fm = supportFragmentManager
		// Clears every back-stack entry and adds none, so the plan chooser becomes the root and a
		// back press from it leaves the activity.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
		val tx = fm.beginTransaction()
		tx.replace(android.R.id.content,
			PBBPlanChooserFragment.newInstance(categoryCode, typeCode, operatorCode),
			"RechargePBBPlanChooserFragment")
		tx.commit()
	}

	/**
	 * show year selection
	 */
	private fun showYearFragment(planCode: String) {
		val fm = supportFragmentManager
		val tx = fm.beginTransaction()
		tx.replace(android.R.id.content,
			PBBYearFragment.newInstance(categoryCode, typeCode, operatorCode, planCode),
			"RechargePBBYearFragment")
		tx.addToBackStack(null)
		tx.commit()
	}

	override fun onPlanSelected(planCode: String) {
		// The plan is stored before the year step so that showInputNumberFragment, reached later
		// through onYearSelected, passes the same plan.
		this.planCode = planCode
		showYearFragment(planCode)
	}

	override fun onYearSelected(maxMonth: Int) {
		showInputNumberFragment(maxMonth)
	}

	private var categoryCode  :String = ""
	private var typeCode      :String = ""
	private var operatorCode  :String = ""
	private var planCode      :String = ""


	override fun onBackPressed() {
		var handled = false
		val fragment = supportFragmentManager.currentFragment()
		// A fragment that returns true consumes the press; otherwise the default handling pops the
		// back stack or finishes the activity.
		if (fragment is BackPressHandler) handled = fragment.handleBackPress()
		if (!handled) super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ToolbarHelper.setupToolbar(this)
		categoryCode = intent.getStringExtra("CATEGORY_CODE")!!
		typeCode = intent.getStringExtra("TYPE_CODE")!!
		operatorCode = intent.getStringExtra("OPERATOR_CODE")!!

		// Runs only on a fresh creation; a recreated activity keeps its restored steps and plan.
		if (savedInstanceState == null) showPlanChooserFragment()
		else planCode = savedInstanceState.getString("STATE_PLAN_CODE") ?: ""
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("STATE_PLAN_CODE", planCode)
	}

	/**
	 * The toolbar up arrow behaves like the system back button, including the fragment handling.
	 */
	override fun onOptionsItemSelected(item: MenuItem?): Boolean =
		if (item?.itemId == android.R.id.home) {
			onBackPressed()
			true
		} else {
			super.onOptionsItemSelected(item)
		}

}
