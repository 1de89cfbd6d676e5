/*
 * Hosts a two-step telephone recharge flow in the content area. An operator chooser is shown
 * first, and when it reports a choice through onOperatorSelected, an input-number screen replaces
 * it on the back stack. Product type and recharge number arrive as intent extras read in onCreate,
 * and these are passed with the remembered operator code and plan into each screen's newInstance.
 * The toolbar's home button goes through back handling, and a menu item opens a price list built
 * by a view model for the same product type.
 */
package com.ixrozo.android.recharge.telephone.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.recharge.phone.fragment.RechargeTelephoneInputNumberFragment
import com.ixrozo.android.recharge.phone.fragment.RechargeTelephoneOperatorChooserFragment
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory

class RechargeTelephoneActivity : AppCompatActivity(), OperatorSelectionListener {

  /**
   * Flow values handed to the fragments; only operatorCode changes after onCreate, and this
   * activity does not write any of them to saved state.
   */
  private var productType = ""
  private var operatorCode = ""
  private var selectedPlan = ""
  private var rechargeNo: String? = ""

  companion object {
    /**
     * The extra keys must match the ones onCreate reads back; a null rechargeNo is stored as null.
     */
    fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
      val intent = Intent(context, RechargeTelephoneActivity::class.java)
      intent.putExtra("PRODUCT_TYPE", productType)
      intent.putExtra("RECHARGE_NO", rechargeNo)
      return intent
    }
  }

  private fun showOperatorChooserFragment(productType: String) {
    // Start from an empty back stack
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RechargeTelephoneOperatorChooserFragment.newInstance(productType, operatorCode),
            "RechargeTelephoneInputNumberFragment"
        )
        .commit()
  }

  private fun showInputNumberFragment(
      productType: String,
      operatorCode: String,
      selectedPlan: String,
      rechargeNo: String?,
      ref: String = ""
  ) {
    // Added to the back stack so back returns to the operator chooser instead of leaving the
    // activity.
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RechargeTelephoneInputNumberFragment.newInstance(
                productType, operatorCode, selectedPlan, rechargeNo, ref
            ),
            "RechargeTelephoneInputNumberFragment"
        )
        .addToBackStack(null)
        .commit()
  }

  override fun onOperatorSelected(operatorCode: String) {
    // Stored on the activity, then passed on with the intent values; selectedPlan is still its
    // initial empty string here.
    this.operatorCode = operatorCode
    showInputNumberFragment(productType, operatorCode, selectedPlan, rechargeNo)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ToolbarHelper.setup(this)
    // Re-read from the intent on every creation, including after recreation, which is why these
    // fields need no saved state.
    productType = intent.getStringExtra("PRODUCT_TYPE")
    rechargeNo = intent.getStringExtra("RECHARGE_NO")
    // Only on first creation; after recreation the fragment manager restores the current screen,
    // and running this again would reset the flow to the chooser.
    if (savedInstanceState == null) {
      showOperatorChooserFragment(productType)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_recharge, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when {
      // The toolbar up arrow acts like the system back button, popping the input screen if it is
      // showing.
      item?.itemId == android.R.id.home -> {
        onBackPressed()
        true
      }
      item?.itemId == R.id.action_pricelist -> {
        // Read from the intent again rather than from the field.
        val productType = intent.getStringExtra("PRODUCT_TYPE")
        // A new ViewModelFactory is built on each tap, and RechargeViewModel supplies the
        // price-list intent for this product type.
        val viewModel = ViewModelFactory(application).get(RechargeViewModel::class.java)
        startActivity(viewModel.createPriceListIntent(this, productType))
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
