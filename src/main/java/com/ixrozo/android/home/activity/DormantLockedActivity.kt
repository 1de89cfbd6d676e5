/*
 * Fills in the texts, animation and top-up button for the locked screen that BaseLockedActivity
 * draws when a product is dormant. Its button opens the page that RechargeViewModel.lihatDanaPage
 * returns.
 */
package com.ixrozo.android.home.activity

import android.content.Context
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseLockedActivity
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.get

class DormantLockedActivity : BaseLockedActivity() {
    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, DormantLockedActivity::class.java)
    }

    override fun getDescription(): String = getString(R.string.dormant_product_subtitle)
    override fun getLockTitle(): String = getString(R.string.dormant_product_title)
    override fun getButtonAction(): Pair<String, () -> Unit> = getString(R.string.button_topup) to {
        // The RechargeViewModel is fetched from Koin on each tap rather than kept in a field, and
        // the Intent it returns is started from this activity.
        startActivity(get<RechargeViewModel>().lihatDanaPage(this))
    }

    override fun getAnimationFile(): String = "lottie_featurelock.json"
}
