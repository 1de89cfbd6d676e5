/*
 * Shows the tenor selection fragment full-screen for a collateral type id and loan nominal passed
 * in through createIntent. onCreate adds the fragment to the window content view only when no
 * fragment with its tag exists. This stops recreation, which restores the fragment, from adding a
 * second copy.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.feature.core.lendmoney.fragment.LendMoneySelectTenorFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

class LendMoneySelectTenorActivity : AppCompatActivity() {
    companion object Factory {
        private const val KEY_COLLATERAL_TYPE_ID: String = "COLLATERAL_TYPE_ID"
        private const val KEY_LOAN_NOMINAL: String = "LOAN_NOMINAL"

        fun createIntent(context: Context, collateralTypeId: String, loanNominal: Double): Intent {
            val intent = Intent(context, LendMoneySelectTenorActivity::class.java)
            intent.putExtra(KEY_COLLATERAL_TYPE_ID, collateralTypeId)
            intent.putExtra(KEY_LOAN_NOMINAL, loanNominal)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        val lendMoneySelectTenorTag = "LendMoneySelectTenorFragment"
        if (supportFragmentManager.findFragmentByTag(lendMoneySelectTenorTag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                android.R.id.content,
                LendMoneySelectTenorFragment.newInstance(
                    intent.getStringExtra(KEY_COLLATERAL_TYPE_ID),
                    intent.getDoubleExtra(KEY_LOAN_NOMINAL, 0.0)
                ),
                lendMoneySelectTenorTag
            )
            transaction.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any item other than home falls through to the default handling.
        if (item != null &&
            item.itemId == android.R.id.home
        ) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
