/*
 * Hosts the submission detail fragment for one loan id directly in the window content view; the id
 * is passed in through createIntent. The tag check in onCreate adds the fragment only when the
 * manager holds none, so a restored fragment is not duplicated after recreation. The toolbar home
 * button is routed to the default back handling.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.feature.core.lendmoney.fragment.LendMoneySubmissionDetailFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

class LendMoneySubmissionDetailActivity : AppCompatActivity() {
    companion object Factory {
        private const val KEY_LOAN_ID: String = "LOAN_ID"

        fun createIntent(context: Context, loanId: String): Intent {
            val intent = Intent(context, LendMoneySubmissionDetailActivity::class.java)
            intent.putExtra(KEY_LOAN_ID, loanId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        val lendMoneySubmissionDetailTag = "LendMoneySubmissionDetailFragment"
        if (supportFragmentManager.findFragmentByTag(lendMoneySubmissionDetailTag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                android.R.id.content,
                LendMoneySubmissionDetailFragment.newInstance(intent.getStringExtra(KEY_LOAN_ID)),
                lendMoneySubmissionDetailTag
            )
            transaction.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null &&
            item.itemId == android.R.id.home
        ) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
