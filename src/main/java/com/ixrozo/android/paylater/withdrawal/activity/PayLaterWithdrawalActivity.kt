/*
 * Hosts the pay-later withdrawal flow in fragments placed in the activity's content view and
 * relays their callbacks. Launched through newIntent with a product type, it first shows the
 * chooser fragment for that type. When the listener reports an operator, it pushes the
 * number-input fragment onto the back stack. When an inquiry is requested, it opens the inquiry
 * activity with the token and the inquiry result.
 */
package com.ixrozo.android.paylater.withdrawal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.paylater.withdrawal.fragment.PayLaterWithdrawalChooserFragment
import com.ixrozo.android.paylater.withdrawal.fragment.PayLaterWithdrawalInputNumberFragment
import com.ixrozo.android.paylater.withdrawal.listener.PayLaterWithdrawalListener
import com.ixrozo.android.paylater.withdrawal.model.PayLaterInquiryResult
import com.ixrozo.android.recharge.util.ToolbarHelper

class PayLaterWithdrawalActivity : AppCompatActivity(),
    PayLaterWithdrawalListener {

    /**
     * Product type read from the launch intent in onCreate and handed to the chooser fragment.
     */
    private var productType = ""

    /**
     * Opens the inquiry screen as a separate activity; this activity stays beneath it, so going
     * back returns to the fragment that was showing.
     */
    override fun onInquiryRequested(token: String, entity: PayLaterInquiryResult) {
        startActivity(
            PayLaterWithdrawalInquiryActivity.create(
                this@PayLaterWithdrawalActivity,
                token,
                entity
            )
        )
    }

    override fun onOperatorSelected(operatorCode: String) {
        showInputNumber(operatorCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        // The double-bang makes onCreate fail if the extra is absent, so the activity must be
        // launched with an intent built by newIntent.
        productType = intent.getStringExtra(Launcher.PRODUCT_TYPE)!!

        showChooser(productType)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun showChooser(type: String) {
        val fm = supportFragmentManager
        // On recreation the fragment manager restores the chooser under its tag, and this check
        // keeps a second copy from being added.
        if (fm.findFragmentByTag(TAG_CHOOSER) == null) {
            // The chooser is the root screen, so the whole back stack is cleared first
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val trans = fm.beginTransaction()
            trans.replace(
                android.R.id.content,
                PayLaterWithdrawalChooserFragment.newInstance(type),
                TAG_CHOOSER
            )
            trans.commit()
        }
    }

    private fun showInputNumber(type: String, operatorName: String? = null) {
        val fm = supportFragmentManager
        // If the input-number fragment is already shown, a further operator selection is ignored
        // rather than replacing it.
        if (fm.findFragmentByTag(TAG_INPUT_NUMBER) == null) {
            val trans = fm.beginTransaction()
            trans.replace(
                android.R.id.content,
                PayLaterWithdrawalInputNumberFragment.newInstance(type, operatorName),
                TAG_INPUT_NUMBER
            )
            // Adding this transaction to the back stack lets back or the home arrow pop this
            // screen and bring the chooser back.
            trans.addToBackStack(null)
            trans.commit()
        }
    }

    companion object Launcher {

        private const val TAG_CHOOSER = "PayLaterWithdrawalChooserFragment"
        private const val TAG_INPUT_NUMBER = "PayLaterWithdrawalInputNumberFragment"
        private const val PRODUCT_TYPE = "PRODUCT_TYPE"

        fun newIntent(context: Context, productType: String): Intent {
            val intent = Intent(context, PayLaterWithdrawalActivity::class.java)
            intent.putExtra(PRODUCT_TYPE, productType)
            return intent
        }
    }
}
