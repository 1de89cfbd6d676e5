/*
 * Shows the pay-later inquiry fragment as the activity's only content, built from the token and
 * inquiry result passed in the launch intent. The create function writes both extras that onCreate
 * reads. The toolbar home button behaves like back.
 */
package com.ixrozo.android.paylater.withdrawal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.paylater.withdrawal.fragment.PayLaterInquiryFragment
import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult
import com.ixrozo.android.recharge.util.ToolbarHelper

class PayLaterWithdrawalInquiryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ToolbarHelper.setupToolbar(this)

        val fm = supportFragmentManager
        // Skipped when the fragment manager has already restored the fragment after recreation, so
        // the screen holds one inquiry fragment.
        if (fm.findFragmentByTag(TAG_INQUIRY) == null) {
            val trans = fm.beginTransaction()
            // Both extras are forced non-null, so launching without an intent from create fails
            // here; the entity is read back with getParcelableExtra.
            trans.add(
                android.R.id.content,
                PayLaterInquiryFragment.newInstance(
                    intent.getStringExtra(Launcher.TOKEN)!!,
                    intent.getParcelableExtra(Launcher.ENTITY)!!
                ),
                TAG_INQUIRY
            )
            trans.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object Launcher {

        private const val TAG_INQUIRY = "PayLaterWithdrawalInquiryFragment"
        private const val TOKEN = "TOKEN"
        private const val ENTITY = "ENTITY"

        /**
         * Builds the only intent shape onCreate accepts, carrying the token and the inquiry result
         * under private keys.
         */
        fun create(
            context: Context,
            token: String,
            entity: PayLaterInquiryResult
        ): Intent {
            val intent = Intent(context, PayLaterWithdrawalInquiryActivity::class.java)
            intent.putExtra(TOKEN, token)
            intent.putExtra(ENTITY, entity)
            return intent
        }
    }
}
