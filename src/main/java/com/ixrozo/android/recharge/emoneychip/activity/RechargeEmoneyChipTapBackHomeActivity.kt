/*
 * Variant of the tap screen whose back navigation also opens the home screen, using the intent
 * from RechargeViewModel. Its createIntent writes the same extras as the parent's but targets this
 * class.
 */
package com.ixrozo.android.recharge.emoneychip.activity

import android.content.Context
import android.content.Intent
import core.common.base.navigation.ViewModelFactory
import lib.core.base.navigation.RechargeViewModel

class RechargeEmoneyChipTapBackHomeActivity : RechargeEmoneyChipTapActivity() {

    /**
     * Runs after the parent's back handling has already finished this activity.
     */
    override fun navigateBack() {
        val rechargeViewModel = ViewModelFactory(application).create(RechargeViewModel::class.java)
        startActivity(rechargeViewModel.getHomeIntent(this))
    }

    companion object {
        fun createIntent(context: Context, productType: String, operatorCode: String, tabPosition: Int): Intent {
            return Intent(context, RechargeEmoneyChipTapBackHomeActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("OPERATOR_CODE", operatorCode)
                putExtra("TAB_POSITION", tabPosition)
            }
        }
    }
}
