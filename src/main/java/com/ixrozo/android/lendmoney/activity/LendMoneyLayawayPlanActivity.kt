/*
 * Hosts the layaway plan fragment and passes it the collateral type id, loan amount and month
 * count from the launch intent.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.android.app.lendmoney.fragment.LendMoneyLayawayPlanFragment

class LendMoneyLayawayPlanActivity : AppCompatActivity() {

    companion object {
        /**
         * loanNominal is stored as a Double and month as an Int. onCreate reads them with
         * getDoubleExtra and getIntExtra, which return the default if the stored type differs.
         */
        fun createIntent(context: Context, collateralTypeId: String, loanNominal: Double, month: Int): Intent {
            val intent = Intent(context, LendMoneyLayawayPlanActivity::class.java)
            intent.putExtra("COLLATERAL_TYPE_ID", collateralTypeId)
            intent.putExtra("LOAN_NOMINAL", loanNominal)
            intent.putExtra("MONTH", month)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        supportFragmentManager.run {
            // The tag check stops a restored fragment from being added a second time after
            // recreation.
            if (null == findFragmentByTag("LendMoneyLayawayPlanFragment")) {
                beginTransaction()
                    .run {
                        add(
                            android.R.id.content,
                            LendMoneyLayawayPlanFragment.newInstance(
                                intent.getStringExtra("COLLATERAL_TYPE_ID"),
                                intent.getDoubleExtra("LOAN_NOMINAL", 0.0),
                                intent.getIntExtra("MONTH", 0)
                            ),
                            "LendMoneyLayawayPlanFragment"
                        )
                        commit()
                    }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        // Makes the toolbar's up button act like back.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
