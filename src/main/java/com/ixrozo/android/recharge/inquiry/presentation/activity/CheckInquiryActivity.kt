/*
 * Shows an inquiry screen. onCreate sets the layout and then calls the open showInquiryFragment,
 * which adds an InquiryFragment built from the inquiry id and notification phone extras. Back
 * presses go first to the current fragment when it implements BackPressHandler. Subclasses
 * override showInquiryFragment to add a different fragment.
 */
package com.ixrozo.android.recharge.inquiry.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.base.presentation.BaseActivity2
import com.ixrozo.android.recharge.shared.presentation.fragment.InquiryFragment
import lib.module.common.fragment.currentFragment

open class CheckInquiryActivity : BaseActivity2() {

    override fun getScreenName(): String = "CheckInquiryActivity"

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager?.currentFragment()
        // The safe cast gives null when there is no current fragment or it is not a handler, and
        // the elvis turns that into false, so default back handling runs.
        val isHandled = (currentFragment as? BackPressHandler)?.handleBackPress() ?: false
        if (!isHandled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_tv_inquiry)
        showInquiryFragment()
    }

    open fun showInquiryFragment() {
        // The tag lookup stops a second fragment from being added when the activity is recreated
        // and the manager has already restored the first one.
        supportFragmentManager.takeIf {
            it.findFragmentByTag("CheckInquiry") == null
        }?.run {
            beginTransaction().apply {
                // Both extras are passed through as they are, so the fragment may receive null
                // when a key is absent.
                val inquiryId = intent.getStringExtra("INQUIRY_ID")
                val notificationPhone = intent.getStringExtra("NOTIFICATION_PHONE")

                add(
                    R.id.display_container,
                    InquiryFragment.newInstance(inquiryId, notificationPhone),
                    "CheckInquiry"
                )
                commit()
            }
        }
    }

    companion object Launcher {
        /**
         * The keys must match those read in showInquiryFragment.
         */
        fun createIntent(context: Context, inquiryId: String, notificationPhone: String?): Intent =
            Intent(context, CheckInquiryActivity::class.java).apply {
                putExtra("INQUIRY_ID", inquiryId)
                putExtra("NOTIFICATION_PHONE", notificationPhone)
            }
    }
}
