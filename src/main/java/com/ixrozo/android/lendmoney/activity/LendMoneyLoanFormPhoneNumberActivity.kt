/*
 * Shows the phone number step of the loan form. A PhoneNumberFragment built from the launch
 * intent's tenor id is added to the window's content view, after the toolbar and ActivityUtils
 * setup that follows super.onCreate.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.feature.lendmoney.loanform.fragment.PhoneNumberFragment
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.recharge.util.ToolbarHelper

class LendMoneyLoanFormPhoneNumberActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)
        ActivityUtils.prepare(this)

        supportFragmentManager.run {
            val tag = "LendMoneyLoanFormPhoneNumberFragment"

            // When the activity is recreated, the restored fragment already holds this tag, so no
            // second one is added.
            if (findFragmentByTag(tag) == null) {
                beginTransaction().run {
                    add(
                        android.R.id.content,
                        PhoneNumberFragment.newInstance(intent.getStringExtra("TENOR_ID")),
                        tag
                    )
                    commit()
                }
            }
        }
    }

    override fun onOptionsItemSelected(
        item: MenuItem?
    ) = if (item?.itemId == android.R.id.home) {
        onBackPressed()
        true
    } else super.onOptionsItemSelected(item)

    companion object {
        fun createIntent(
            context: Context,
            tenorId: String
        ): Intent {
            // This extra carries the tenor id that onCreate gives to PhoneNumberFragment.
            return Intent(context, LendMoneyLoanFormPhoneNumberActivity::class.java).apply {
                putExtra("TENOR_ID", tenorId)
            }
        }
    }
}
