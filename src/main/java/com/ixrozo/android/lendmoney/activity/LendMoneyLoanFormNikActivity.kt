/*
 * Shows the NIK step of the loan form by adding a NikFragment, built from the launch intent's
 * tenor id, to the window's content view. The toolbar and ActivityUtils are set up after
 * super.onCreate.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.feature.lendmoney.loanform.fragment.NikFragment
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.recharge.util.ToolbarHelper

class LendMoneyLoanFormNikActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)
        ActivityUtils.prepare(this)

        supportFragmentManager.run {
            val tag = "LendMoneyLoanFormNikFragment"

            // The tag lookup stops a recreated activity from adding a second NikFragment over the
            // restored one.
            if (findFragmentByTag(tag) == null) {
                beginTransaction().run {
                    add(
                        android.R.id.content,
                        NikFragment.newInstance(intent.getStringExtra("TENOR_ID")),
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
            // The tenor id stored in this extra is what onCreate later hands to NikFragment.
            return Intent(context, LendMoneyLoanFormNikActivity::class.java).apply {
                putExtra("TENOR_ID", tenorId)
            }
        }
    }
}
