/*
 * Starts a self-help contact request: createIntent packs the order ID, product type, subject and
 * payment code into intent extras, and onCreate shows SelfhelpRequestProblemFragment using the
 * product type and payment code. The other three extras are read lazily through properties. The
 * four pending fields are public mutable state that other code can read or set. Back presses pop
 * fragments first and close the screen once none remain.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.setupActionBar
import com.ixrozo.android.selfhelp.fragment.SelfhelpRequestProblemFragment

class SelfhelpRequestActivity : AppCompatActivity() {

    /**
     * Read from the intent on first access and cached after that; null if the extra was never set.
     */
    val orderId by lazy {
        intent.getStringExtra(ORDER_ID)
    }

    val productType by lazy {
        intent.getStringExtra(PRODUCT_TYPE)
    }

    val subject by lazy {
        intent.getStringExtra(SUBJECT)
    }

    var pendingValue: String? = null

    var pendingLabel: String? = null

    var pendingDetail: String? = null

    var pendingNote: String? = null

    override fun onBackPressed() {
        // Pops the top fragment first, so a user stepping back through the flow stays on this
        // screen until the root fragment is reached.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(isHomeEnabled = false)
        title = getString(R.string.selfhelp_title_contact_us)
        val fm = supportFragmentManager
        // The FragmentManager restores its fragments after recreation, so the tag check stops a
        // second copy from being stacked over the restored one.
        if (fm.findFragmentByTag("SelfhelpRequestProblemFragment") == null) {
            val trans = fm.beginTransaction()
            trans.add(
                android.R.id.content,
                SelfhelpRequestProblemFragment.newInstance(
                    intent.getStringExtra(PRODUCT_TYPE),
                    intent.getStringExtra(PAYMENT_CODE)
                ),
                "SelfhelpRequestProblemFragment"
            )
            trans.commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only action_close_page is handled below, and it finishes the activity.
        menuInflater.inflate(R.menu.menu_login_otp_parser, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_close_page -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val PRODUCT_TYPE = "PRODUCT_TYPE"
        private const val SUBJECT = "SUBJECT"
        private const val PAYMENT_CODE = "PAYMENT_CODE"

        /**
         * The extra keys are private, so callers need this method to build an intent that the lazy
         * properties and onCreate can read.
         */
        fun createIntent(context: Context, orderId: String, productType: String, subject: String, paymentCode: String) : Intent {
            return Intent(context, SelfhelpRequestActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
                putExtra(PRODUCT_TYPE, productType)
                putExtra(SUBJECT, subject)
                putExtra(PAYMENT_CODE, paymentCode)
            }
        }
    }
}
