/*
 * Hosts the loan amount input fragment and forwards a collateral type id plus start, end and step
 * values taken from the launch intent.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.android.app.lendmoney.fragment.LendMoneyInputNominalFragment

class LendMoneyInputNominalActivity : AppCompatActivity() {

    companion object {
        /**
         * Each argument goes under its own key, and onCreate must read the same keys with the same
         * Long type.
         */
        fun createIntent(
            context: Context,
            collateralTypeId: String,
            startInput: Long,
            endInput: Long,
            inputStep: Long
        ): Intent {
            val intent = Intent(context, LendMoneyInputNominalActivity::class.java)
            intent.putExtra("COLLATERAL_TYPE_ID", collateralTypeId)
            intent.putExtra("START_INPUT", startInput)
            intent.putExtra("END_INPUT", endInput)
            intent.putExtra("INPUT_STEP", inputStep)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        supportFragmentManager.run {
            // The tag check stops a restored fragment from being added twice when the activity is
            // recreated.
            if (null == findFragmentByTag("LendMoneyInputNominalFragment")) {
                beginTransaction()
                    .run {
                        add(
                            android.R.id.content,
                            LendMoneyInputNominalFragment.newInstance(
                                intent.getStringExtra("COLLATERAL_TYPE_ID"),
                                intent.getLongExtra("START_INPUT", 0L),
                                intent.getLongExtra("END_INPUT", 0L),
                                intent.getLongExtra("INPUT_STEP", 0L)
                            ),
                            "LendMoneyInputNominalFragment"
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
