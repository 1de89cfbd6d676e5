/*
 * Runs the prepaid mobile recharge flow in its own toolbar layout, swapping fragments in the
 * fl_parent container. The prepaid fragment is the root, shown with a cleared back stack.
 * onOperatorChosen records the recharge number and pushes a data-plan chooser, while onError
 * rebuilds the root with the error message and discards the chooser. Hosted screens set the
 * toolbar text through configureToolbar, and back presses go to the current fragment before the
 * default behaviour.
 */
package com.ixrozo.android.recharge.mobile.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.phone.fragment.RechargeDataPlanChooserFragment
import com.ixrozo.android.recharge.phone.fragment.RechargeMobilePrepaidFragment
import core.common.base.navigation.ViewModelFactory
import lib.core.base.navigation.RechargeViewModel
import lib.module.common.fragment.currentFragment as current
import kotlinx.android.synthetic.main.activity_recharge_with_toolbar.*

class RechargeMobilePrepaidActivity : AppCompatActivity(), PrepaidRechargeListener {

  private var productType = ""
  // Nullable, unlike the product type; a null value is passed on to the fragments unchanged, and
  // onOperatorChosen overwrites it.
  private var rechargeNo: String? = ""

  private val viewModel by lazy {
    val application = application

    ViewModelFactory(application).create(RechargeViewModel::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_recharge_with_toolbar)
    // The !! throws if the intent has no product type; createIntent always supplies one because
    // its parameter is non-null.
    productType = intent.getStringExtra(KEY_PRODUCT_TYPE)!!
    rechargeNo = intent.getStringExtra(KEY_RECHARGE_NO)

    if (savedInstanceState == null)
      showPrepaidFragment(productType, rechargeNo)
  }


  private fun showPrepaidFragment(typeCode: String, rechargeNo: String?, message: String = "") {
    supportFragmentManager.run {
      // Clears the whole back stack first, so showing this screen from onError also removes any
      // data-plan chooser.
      popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      commit {
        replace(R.id.fl_parent,
          RechargeMobilePrepaidFragment.newInstance(typeCode, rechargeNo, message),
          "RechargeMobilePrePaidFragment")
      }
    }
  }

  private fun showDataPlanChooser(typeCode: String, operatorCode: String, rechargeNo: String?) {
    supportFragmentManager.commit {
      replace(R.id.fl_parent,
        RechargeDataPlanChooserFragment.newInstance(typeCode, operatorCode, rechargeNo),
        "RechargeDataPlanChooserFragment")
      // Kept on the back stack so that back returns to the prepaid screen.
      addToBackStack(null)
    }
  }

  override fun configureToolbar(title: String, description: String?, showHomeAsUp: Boolean) {
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      // The built-in title is hidden, and the title text shows through toolbar_label instead.
      setDisplayShowTitleEnabled(false)
      setDisplayHomeAsUpEnabled(showHomeAsUp)
      setDisplayShowHomeEnabled(showHomeAsUp)
    }
    toolbar.title = title
    toolbar_label.text = title
    toolbar_recharge_no.text = description
    // Only null hides the custom text block; an empty description still shows it. For example,
    // configureToolbar("Prepaid", null, false) sets the label, hides the block and shows no Up
    // arrow.
    toolbar_text_custom.visibility = if (description == null) View.GONE else View.VISIBLE
  }

  override fun onOperatorChosen(operatorCode: String, rechargeNo: String?) {
    // Stored so that a later onError rebuilds the prepaid screen with the number chosen here
    // rather than the one from the launch intent.
    this.rechargeNo = rechargeNo
    showDataPlanChooser(productType, operatorCode, rechargeNo)
  }

  override fun onError(errorMessage: String) {
    showPrepaidFragment(productType, rechargeNo, message = errorMessage)
  }


  override fun onBackPressed() {
    val fragment = supportFragmentManager.current()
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
      // Re-reads the launch extra, which is the same value productType was copied from in
      // onCreate.
      R.id.action_pricelist -> viewModel.createPriceListIntent(this, intent.getStringExtra(KEY_PRODUCT_TYPE)!!).run(::startActivity)
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  companion object {

    private const val KEY_PRODUCT_TYPE = "PRODUCT_TYPE"
    private const val KEY_RECHARGE_NO = "RECHARGE_NO"

    fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent =
      Intent(context, RechargeMobilePrepaidActivity::class.java)
        .putExtra(KEY_PRODUCT_TYPE, productType)
        .putExtra(KEY_RECHARGE_NO, rechargeNo)
  }

}
