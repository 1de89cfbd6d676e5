/*
 * Hosts the loan form fragment and passes it the tenor id and collateral type name from the launch
 * intent.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.android.app.lendmoney.fragment.LendMoneyLoanFormFragment

class LendMoneyLoanFormActivity : AppCompatActivity() {

    companion object {
        /**
         * The keys written here must match the ones onCreate reads.
         */
        fun createIntent(context: Context, tenorId: String, collateralTypeName: String): Intent {
            val intent = Intent(context, LendMoneyLoanFormActivity::class.java)
            intent.putExtra("TENOR_ID", tenorId)
            intent.putExtra("COLLATERAL_TYPE_NAME", collateralTypeName)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        supportFragmentManager.run {
            // The tag check stops a restored fragment from being added again when the activity is
            // recreated.
            if (null == findFragmentByTag("LendMoneyLoanFormFragment")) {
                beginTransaction()
                    .run {
                        add(
                            android.R.id.content,
                            LendMoneyLoanFormFragment.newInstance(
                                intent.getStringExtra("COLLATERAL_TYPE_NAME"),
                                intent.getStringExtra("TENOR_ID")
                            ),
                            "LendMoneyLoanFormFragment"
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
