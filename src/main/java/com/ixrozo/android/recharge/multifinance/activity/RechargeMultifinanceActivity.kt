/*
 * Runs the multifinance recharge flow in the activity's content view. onCreate copies the type
 * code and recharge number from the launch intent and shows the operator list as the root, with a
 * cleared back stack. Each onOperatorSelected call pushes an operator chooser onto the back stack,
 * so back returns to the list. Back presses go to the current fragment first, and the toolbar menu
 * opens a price list for the type code.
 */
package com.ixrozo.android.recharge.multifinance.activity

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
import com.ixrozo.android.recharge.financing.fragment.MultifinanceOperatorChooserFragment
import com.ixrozo.android.recharge.financing.fragment.MultifinanceOperatorListFragment
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.module.common.fragment.currentFragment as current

class RechargeMultifinanceActivity : AppCompatActivity(), MultifinanceOperatorListener {

  private val viewModel by lazy {
    val application = application

    ViewModelFactory(application).create(RechargeViewModel::class.java)
  }

  /**
   * Empty until onCreate; a missing extra stays an empty string via orEmpty rather than becoming
   * null.
   */
  private var typeCode = ""
  private var rechargeNo = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupToolbar()
    typeCode = intent.getStringExtra(KEY_TYPE_CODE).orEmpty()
    rechargeNo = intent.getStringExtra(KEY_RECHARGE_NO).orEmpty()

    // Skipped after recreation, when the FragmentManager restores the fragments and back stack
    // itself.
    if (savedInstanceState == null) showOperatorList(typeCode)
  }

  override fun onOperatorSelected(operatorCode: String) {
    showOperatorChooser(typeCode, operatorCode, rechargeNo)
  }


  /**
   * The one caller here leaves extra at its empty default.
   */
  private fun showOperatorChooser(typeCode: String, operatorCode: String, rechargeNo: String, extra: String = "") {
    supportFragmentManager.commit {
      replace(android.R.id.content,
        MultifinanceOperatorChooserFragment.newInstance(typeCode, operatorCode, rechargeNo, extra),
        "RechargeMultifinanceOperatorChooserFragment")
      addToBackStack(null)
    }
  }

  private fun showOperatorList(productType: String) {
    supportFragmentManager.run {
      // Pops every back-stack entry so the operator list is the only screen.
      popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      commit {
        replace(android.R.id.content,
          MultifinanceOperatorListFragment.newInstance(productType),
          "RechargeMultifinanceOperatorChooserFragment")
      }
    }
  }

  override fun onBackPressed() {
    val fragment = supportFragmentManager?.current()
    // Counts as unhandled when there is no current fragment or it is not a BackPressHandler.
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
      android.R.id.home -> onBackPressed()
      R.id.action_pricelist -> startActivity(viewModel.createPriceListIntent(this, typeCode))
      else -> return super.onOptionsItemSelected(item)
    }
    // Both the Up item and the price-list item report the event as consumed.
    return true
  }

  companion object {

    private const val KEY_TYPE_CODE = "TYPE_CODE"
    private const val KEY_RECHARGE_NO = "RECHARGE_NO"

    /**
     * A null rechargeNo is stored as a null extra and read back as an empty string in onCreate.
     */
    fun createIntent(context: Context, typeCode: String, rechargeNo: String?): Intent =
      Intent(context, RechargeMultifinanceActivity::class.java)
        .putExtra(KEY_TYPE_CODE, typeCode)
        .putExtra(KEY_RECHARGE_NO, rechargeNo)
  }

}
