/*
 * Hosts the repayment flow as fragments over the content view, driven through the
 * RepaymentListener callbacks. onCreate reads the product type and shows the chooser fragment as
 * the root screen. When an operator is selected, the input-number fragment is pushed onto the back
 * stack. An inquiry result then opens PayLaterRepaymentInquiryActivity while this activity stays
 * underneath.
 */
package com.ixrozo.android.paylater.repayment.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.paylater.repay.fragment.RepaymentChooserFragment
import com.ixrozo.android.paylater.repay.fragment.RepaymentInputNumberFragment
import com.ixrozo.android.paylater.repay.listener.RepaymentListener
import com.ixrozo.android.paylater.repay.model.RepaymentEntity
import com.ixrozo.android.recharge.util.setupToolbar

class PayLaterRepaymentActivity : AppCompatActivity(), RepaymentListener {

    /**
     * Filled in onCreate from the intent before any fragment is created; later callbacks pass it
     * to the input fragment and to the inquiry screen.
     */
    private var productType = ""
    private var selectedPlanCode: String = ""

    companion object {
        fun createIntent(context: Context, productType: String) =
            Intent(context, PayLaterRepaymentActivity::class.java).apply {
                this.putExtra(PRODUCT_TYPE, productType)
            }
    }

    private fun showChooserFragment(productType: String) {
        val fragmentManager = supportFragmentManager
        val fragmentChooserTag = "PayLaterRepaymentChooserFragment"

        // The fragment manager restores fragments after recreation, so this check keeps a second
        // chooser from being added.
        if (fragmentManager.findFragmentByTag(fragmentChooserTag) == null) {
            // The chooser is the root screen, so clear anything stacked above it
            fragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            val transaction = fragmentManager.beginTransaction()

            val fragmentChooser = RepaymentChooserFragment.newInstance(productType)
            // This replace is not added to the back stack, so back from the chooser closes the
            // activity.
            transaction.replace(android.R.id.content, fragmentChooser, fragmentChooserTag)
            transaction.commit()
        }
    }

    private fun showInputNumberFragment(
        productType: String,
        operatorCode: String,
        customerNo: String? = null
    ) {
        val fragmentManager = supportFragmentManager
        val tag = "PayLaterRepaymentInputNumberFragment"

        // This check skips the transaction when the input screen is already shown, for example on
        // a repeated selection.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            val transaction = fragmentManager.beginTransaction()

            val fragmentInputNumber = RepaymentInputNumberFragment.newInstance(productType, operatorCode, customerNo)
            transaction.replace(android.R.id.content, fragmentInputNumber, tag)

            // Back pops this entry and returns to the chooser.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * This activity is not finished here, so returning from the inquiry screen shows the input
     * screen again.
     */
    override fun onInquiryReceived(customerNo: String, operatorPlanCode: String, entity: RepaymentEntity) {
        selectedPlanCode = operatorPlanCode
        startActivity(
            PayLaterRepaymentInquiryActivity.createIntent(
                this,
                customerNo,
                productType,
                operatorPlanCode,
                entity
            )
        )
    }

    override fun onOperatorSelected(operatorCode: String) {
        showInputNumberFragment(productType, operatorCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setupToolbar()

        // This must run before showChooserFragment, which uses the product type.
        productType = intent.getStringExtra(PRODUCT_TYPE)
        showChooserFragment(productType)
    }

    /**
     * The toolbar up arrow behaves like back: it first pops the input screen, then closes the
     * activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
