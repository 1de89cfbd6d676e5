/*
 * Runs the postpaid mobile recharge flow inside the activity's content view. onCreate copies the
 * type code and recharge number from the launch intent and shows the plan list as the only root
 * screen. Each onOperatorSelected call pushes an operator chooser for that operator onto the back
 * stack, so back returns to the list. Back presses go to the current fragment first, and the
 * toolbar menu opens a price list that the view model builds from the type code.
 */
package com.ixrozo.android.recharge.mobile.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.phone.fragment.RechargeMobilePostpaidOperatorChooserFragment
import com.ixrozo.android.recharge.phone.fragment.RechargeMobilePostpaidPlanFragment
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.module.common.fragment.currentFragment as current

class RechargeMobilePostpaidActivity : AppCompatActivity(), PostpaidOperatorListener {

  private val viewModel by lazy {
    val application = application

    ViewModelFactory(application).create(RechargeViewModel::class.java)
  }
  /**
   * Filled from the launch extras in onCreate; a missing extra becomes an empty string via
   * orEmpty, so the fragments and the price list never get null.
   */
  private var typeCode = ""
  private var rechargeNo = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupToolbar()
    supportActionBar?.title = getString(R.string.label_mobile_postpaid)
    typeCode = intent.getStringExtra(KEY_TYPE_CODE).orEmpty()
    rechargeNo = intent.getStringExtra(KEY_RECHARGE_NO).orEmpty()

    // Runs only on a fresh start: after recreation the FragmentManager restores the fragments and
    // back stack itself, and adding the list again would duplicate it.
    if (savedInstanceState == null) showPlanList(typeCode)
  }

  override fun onOperatorSelected(operatorCode: String) {
    showOperatorChooser(typeCode, operatorCode, rechargeNo)
  }


  private fun showOperatorChooser(typeCode: String, operatorCode: String, rechargeNo: String, extra: String = "") {
    supportFragmentManager.commit {
      replace(android.R.id.content,
        RechargeMobilePostpaidOperatorChooserFragment.newInstance(typeCode, operatorCode, rechargeNo, extra),
        "RechargeMobilePostPaidFragment")
      addToBackStack(null)
    }
  }

  private fun showPlanList(typeCode: String) {
    supportFragmentManager.run {
      // Popping with a null name and INCLUSIVE clears every back-stack entry, so the plan list
      // becomes the only screen.
      popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      commit {
        replace(android.R.id.content,
          RechargeMobilePostpaidPlanFragment.newInstance(typeCode),
          "RechargeMobilePostpaidPlanFragment")
      }
    }
  }

  override fun onBackPressed() {
    val fragment = supportFragmentManager.current()
    // A null current fragment, or one that does not implement BackPressHandler, counts as
    // unhandled and falls through to the default back behaviour.
    val handled = (fragment as? BackPressHandler)?.handleBackPress() ?: false
    if (handled)
      return
    super.onBackPressed()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_recharge, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      // The Up arrow goes through onBackPressed, so fragments get the same chance to consume it as
      // a hardware back press.
      android.R.id.home -> onBackPressed()
      R.id.action_pricelist -> startActivity(viewModel.createPriceListIntent(this, typeCode))
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  companion object {

    private const val KEY_TYPE_CODE = "TYPE_CODE"
    private const val KEY_RECHARGE_NO = "RECHARGE_NO"

    fun createIntent(context: Context, typeCode: String, rechargeNo: String?): Intent =
      Intent(context, RechargeMobilePostpaidActivity::class.java)
        .putExtra(KEY_TYPE_CODE, typeCode)
        .putExtra(KEY_RECHARGE_NO, rechargeNo)
  }

}
