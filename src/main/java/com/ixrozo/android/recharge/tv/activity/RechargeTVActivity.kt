/*
 * Hosts a two-step TV recharge flow. An operator chooser comes first, and an input-number screen
 * is pushed on the back stack when onOperatorSelected is called through TvActivityCallbacks.
 * Product type and recharge number come from intent extras read on each creation and are handed to
 * both screens' newInstance. Back presses, including the toolbar up arrow, are first offered to
 * the top fragment if it implements BackPressHandler.
 */
package com.ixrozo.android.recharge.tv.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.television.fragment.RechargeTVInputNumberFragment
import com.ixrozo.android.recharge.television.fragment.RechargeTVOperatorChooserFragment
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.module.common.fragment.currentFragment as topFragment

class RechargeTVActivity : AppCompatActivity(), TvActivityCallbacks {

  /**
   * Values handed to the fragments; rechargeNo may be null when the launching intent carried none.
   */
  private var productType = ""
  private var operatorCode = ""
  private var rechargeNo: String? = ""

  companion object {
    /**
     * Uses the same extra keys that onCreate reads back.
     */
    fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
      val intent = Intent(context, RechargeTVActivity::class.java)
      intent.putExtra("PRODUCT_TYPE", productType)
      intent.putExtra("RECHARGE_NO", rechargeNo)
      return intent
    }
  }

  private fun showOperatorChooserFragment(productType: String) {
    // Start from an empty back stack
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    // The chooser is the root screen and is not on the back stack, so back from it ends the
    // activity unless the fragment consumes it.
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RechargeTVOperatorChooserFragment.newInstance(productType, operatorCode, rechargeNo),
            "RechargeTVOperatorChooserFragment"
        )
        .commit()
  }

  private fun showInputNumberFragment(
      productType: String,
      operatorCode: String,
      selectedPlan: String,
      rechargeNo: String?,
      ref: String = "") {

    // Pushed onto the back stack so back returns to the chooser; ref keeps its empty default
    // because the only caller here does not pass it.
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RechargeTVInputNumberFragment.newInstance(
                productType, operatorCode, selectedPlan, rechargeNo, ref
            ),
            "RechargeTVInputNumberFragment"
        )
        .addToBackStack(null)
        .commit()
  }

  override fun onBackPressed() {
    // The top fragment may consume the back press
    val backPressHandler = supportFragmentManager?.topFragment() as? BackPressHandler
    // Falls through to the default when there is no top fragment, it is not a BackPressHandler, or
    // handleBackPress returns false.
    if (backPressHandler?.handleBackPress() != true) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ToolbarHelper.setup(this)
    productType = intent.getStringExtra("PRODUCT_TYPE")
    rechargeNo = intent.getStringExtra("RECHARGE_NO")
    // Only on first creation; after recreation the restored fragments are kept, while the intent
    // values above are read again.
    if (savedInstanceState == null) showOperatorChooserFragment(productType)
  }

  override fun onOperatorSelected(operatorCode: String) {
    // Each selection pushes a new input screen on top of the chooser.
    showInputNumberFragment(productType, operatorCode, this.operatorCode, rechargeNo)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when {
      item?.itemId == android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
