/*
 * Hosts a terms-and-conditions screen for one tenor: createIntent puts the tenor id in the
 * "TENOR_ID" extra, and onCreate reads it back to build the fragment that fills the content area.
 * The toolbar's up arrow acts like the back key.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import shared.module.loan.lendmoney.fragment.LendMoneyTermsAndConditionFragment

class LendMoneyTermsAndConditionActivity : AppCompatActivity() {

    companion object {
        /**
         * Start the activity with this intent; if the extra is absent, getStringExtra returns null
         * and the fragment gets a null tenor id.
         */
        fun createIntent(context: Context, tenorId: String): Intent {
            return Intent(context, LendMoneyTermsAndConditionActivity::class.java).apply {
                putExtra("TENOR_ID", tenorId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)

        supportFragmentManager.let {
            val fragTag = "LendMoneyTermsAndConditionFragment"
            // After a configuration change the fragment manager restores the fragment under this
            // tag, so this lookup stops a second copy from being added.
            val fragment = it.findFragmentByTag(fragTag)
            if (fragment == null) {
                it.beginTransaction()
                        .apply {
                            val tenorId  =  intent.getStringExtra("TENOR_ID")
                            add(android.R.id.content, LendMoneyTermsAndConditionFragment.newInstance(tenorId), fragTag)
                        }
                        .commit()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
