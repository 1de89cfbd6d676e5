/*
 * Hosts the loan confirmation fragment as the whole screen and hands it the tenor id that came
 * with the launch intent.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.android.app.lendmoney.fragment.LendMoneyConfirmationFragment

class LendMoneyConfirmationActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers should build the launch intent here so the TENOR_ID key matches the one onCreate
         * reads.
         */
        fun createIntent(context: Context, tenorId: String): Intent {
            val intent = Intent(context, LendMoneyConfirmationActivity::class.java)
            intent.putExtra("TENOR_ID", tenorId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        supportFragmentManager.run {
            // After recreation the fragment manager restores the existing fragment, and this tag
            // check stops a second copy being added on top.
            if (null == findFragmentByTag("LendMoneyConfirmationFragment")) {
                beginTransaction()
                    .run {
                        add(
                            android.R.id.content,
                            LendMoneyConfirmationFragment.newInstance(intent.getStringExtra("TENOR_ID")),
                            "LendMoneyConfirmationFragment"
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
