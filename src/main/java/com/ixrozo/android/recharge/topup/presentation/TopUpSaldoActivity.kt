/*
 * Shows the balance top-up screen as a single fragment in the base activity's parent layout, under
 * a toolbar whose title comes from a string resource. A Dagger TopUpComponent is built from this
 * activity's module on the first read of component and reused after that. Leaving with back also
 * starts the intent the navigator gives for going back.
 */
package com.ixrozo.android.recharge.topup.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.android.R
import com.ixrozo.android.arch.di.ActivityModule
import com.ixrozo.android.recharge.base.activity.RechargeBaseActivity
import com.ixrozo.android.recharge.topup.presentation.fragment.TopUpSaldoFragment
import com.ixrozo.android.recharge.saldo.di.component.DaggerTopUpComponent
import com.ixrozo.android.recharge.saldo.di.component.TopUpComponent
import com.ixrozo.android.recharge.saldo.di.module.TopUpModule

class TopUpSaldoActivity : RechargeBaseActivity() {
  override val screenName: String
    get() = "TopUpSaldoActivity"

  companion object {
    fun createIntent(context: Context) = Intent(context, TopUpSaldoActivity::class.java)
  }

  /**
   * Built once, on first access; every later read returns the same instance.
   */
  val component: TopUpComponent by lazy {
    DaggerTopUpComponent.builder()
        .activityModule(ActivityModule.create(this))
        .topUpModule(TopUpModule())
        .build()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    // Runs after the default back handling and starts whatever intent navigator().backIntent
    // returns for this activity.
    startActivity(navigator().backIntent(this))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initToolbar(getString(R.string.ic_menu_home_topup), true)
    // The tag lookup stops a second copy being added when the activity is recreated and the
    // fragment manager has already restored "TopUpSaldo".
    if (this.supportFragmentManager.findFragmentByTag("TopUpSaldo") == null) {
      supportFragmentManager.beginTransaction()
          .add(
              R.id.parent_layout,
              TopUpSaldoFragment.newInstance(),
              "TopUpSaldo"
          )
          .commit()
    }
  }
}
