/*
 * Drives a KTP document top-up flow: an onboarding screen, then KTP capture, then address entry,
 * then a document confirmation screen. Each step is pushed when a callback such as onRegisterKtp,
 * onKtpCaptured or onAddressSelected arrives from the screen before it. The activity holds the
 * captured KTP path and the chosen address, which fragments set and read through the
 * TopUpKtpCallbacks methods, and both values survive recreation through the instance-state bundle.
 * Back presses go to the top fragment first and fall through to normal back-stack popping only
 * when it declines.
 */
package com.ixrozo.android.recharge.topup.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.util.ToolbarHelper
import core.lib.feature.registration.presentation.ui.fragment.RegisterAddressFragment
import core.lib.feature.registration.presentation.ui.fragment.RegisterKtpFragment
import core.lib.feature.registration.presentation.ui.fragment.RegisterOnboardingFragment
import lib.module.common.fragment.currentFragment as topFragment
import com.ixrozo.android.recharge.saldo.fragment.TopUpDocumentConfirmFragment

class TopUpKTPActivity : AppCompatActivity(), TopUpKtpCallbacks {
  /**
   * An empty string means not yet set; these are saved in onSaveInstanceState and restored in
   * onCreate under the keys "ktpPath" and "address".
   */
  private var ktpPath: String = ""
  private var address: String = ""

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, TopUpKTPActivity::class.java)
    }
  }

  private fun showOnboarding() {
    // Start from an empty back stack
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    // Onboarding is the root screen and is not added to the back stack, so back from it finishes
    // the activity.
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RegisterOnboardingFragment.newInstance(),
            "RegisterOnboardingFragment"
        )
        .commit()
  }

  private fun showRegisterKtp() {
    // Pushed onto the back stack so back returns to the previous screen; the address and
    // confirmation screens are pushed the same way.
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RegisterKtpFragment.newInstance(),
            "RegisterKtpFragment"
        )
        .addToBackStack(null)
        .commit()
  }

  private fun showDocumentConfirm() {
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            TopUpDocumentConfirmFragment.newInstance(),
            "TopUpDocumentConfirmFragment"
        )
        .addToBackStack(null)
        .commit()
  }

  private fun showRegisterAddress() {
    supportFragmentManager.beginTransaction()
        .replace(
            android.R.id.content,
            RegisterAddressFragment.newInstance(),
            "RegisterAddressFragment"
        )
        .addToBackStack(null)
        .commit()
  }

  override fun onRegisterKtp() {
    showRegisterKtp()
  }

  override fun onKtpCaptured() {
    showRegisterAddress()
  }

  /**
   * Only stores the value; unlike onAddressSelected it does not move to another screen, so the end
   * of capture is signalled separately through onKtpCaptured.
   */
  override fun setKtpPath(ktpPath: String) {
    this.ktpPath = ktpPath
  }

  override fun getKtpPath(): String = ktpPath

  override fun getAddress(): String = address

  override fun onAddressSelected(address: String) {
    // Stored before the confirmation screen is shown, so getAddress already returns it when that
    // screen runs.
    this.address = address
    showDocumentConfirm()
  }

  override fun onBackPressed() {
    // The top fragment may consume the back press
    val backPressHandler = supportFragmentManager.topFragment() as? BackPressHandler
    // A null handler (no top fragment, or one that is not a BackPressHandler) and a false result
    // both fall through to default back handling.
    if (backPressHandler?.handleBackPress() != true) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ToolbarHelper.setup(this)
    if (savedInstanceState == null) {
      showOnboarding()
    } else {
      // The fragment manager restores the screens on recreation, so only these two values need
      // restoring here; a missing key yields an empty string.
      ktpPath = savedInstanceState.getString("ktpPath") ?: ""
      address = savedInstanceState.getString("address") ?: ""
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("ktpPath", ktpPath)
    outState.putString("address", address)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when {
      // The up arrow goes through onBackPressed, so the top fragment gets the same chance to
      // consume it.
      item?.itemId == android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
