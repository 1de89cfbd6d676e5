/*
 * Prepaid variant of the check inquiry screen. The inherited onCreate calls this class's
 * showInquiryFragment, which adds a PrepaidInquiryFragment built from seven product and plan
 * extras under its own tag. Back handling repeats the parent's delegation to a BackPressHandler
 * fragment.
 */
package com.ixrozo.android.recharge.inquiry.presentation.activity

import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.shared.presentation.fragment.PrepaidInquiryFragment
import lib.module.common.fragment.currentFragment

class PrepaidCheckInquiryActivity : CheckInquiryActivity() {

    override fun getScreenName(): String = "PrepaidCheckInquiryActivity"

    /**
     * If the handler returns false, super runs CheckInquiryActivity's identical check, so
     * handleBackPress is called a second time before default back handling.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager?.currentFragment()
        val isHandled = (currentFragment as? BackPressHandler)?.handleBackPress() ?: false
        if (!isHandled) {
            super.onBackPressed()
        }
    }

    override fun showInquiryFragment() {
        supportFragmentManager.takeIf {
            // This looks only for the prepaid tag, which differs from the parent's tag.
            it.findFragmentByTag("CheckPrepaidInquiry") == null
        }?.run {
            beginTransaction().apply {
                val inquiryId = intent.getStringExtra("INQUIRY_ID")
                val rechargeNo = intent.getStringExtra("RECHARGE_NO")
                val productCode = intent.getStringExtra("PRODUCT_CODE")
                val planCode = intent.getStringExtra("PLAN_CODE")
                val productType = intent.getStringExtra("PRODUCT_TYPE")
                val planName = intent.getStringExtra("PLAN_NAME")
                // PLAN_PRICE falls back to 0.0 when absent, while the string extras may arrive as
                // null.
                val planPrice = intent.getDoubleExtra("PLAN_PRICE", 0.0)
                add(
                    R.id.display_container,
                    PrepaidInquiryFragment.newInstance(inquiryId, rechargeNo, productCode, planCode, productType, planName, planPrice),
                    "CheckPrepaidInquiry"
                )
                commit()
            }
        }
    }
}
