/*
 * Drives a deposit flow as a sequence of fragments in the content view. The plan-input step starts
 * on an empty back stack. onAccountSelected stores the account number and opens the nominal step,
 * and onAmountEntered stores the amount and opens the inquiry step with every collected value. The
 * three codes are reread from the launch intent on each creation, while the saved bundle carries
 * account number and amount across recreation.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.core.main.product.callback.BSADepositCallbacks
import app.core.main.product.fragment.BSADepositInquiryFragment
import app.core.main.product.fragment.ProductPlanInputFragment
import app.core.main.product.fragment.ProductPlanInputNominalFragment

class BSADepositActivity : AppCompatActivity(), BSADepositCallbacks {

    /**
     * All three codes are filled from required intent extras in onCreate, and the empty strings
     * are only defaults until then.
     */
    private var categoryCode = ""
    private var typeCode = ""
    private var operatorCode = ""
    /**
     * This is set by onAccountSelected or restored from saved state. Among the fragments here,
     * only the inquiry step receives it.
     */
    private var accountNo = ""
    /**
     * This is set by onAmountEntered and stays 0.0 until an amount is entered or restored.
     */
    private var amount = 0.0

    private fun showInquiryFragment() {
        val fm = supportFragmentManager
        fm.beginTransaction().run {
            replace(
                android.R.id.content,
                BSADepositInquiryFragment.factory.create(
                    categoryCode,
                    typeCode,
                    operatorCode,
                    accountNo,
                    amount
                ),
                "BSADepositInquiryFragment"
            )
            // The back stack entry makes back return to the nominal step instead of closing the
            // activity.
            addToBackStack(null)
            commit()
        }
    }

    private fun showPlanInputNominalFragment() {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        tx.run {
            replace(
                android.R.id.content,
                ProductPlanInputNominalFragment.factory.create(
                    categoryCode,
                    typeCode,
                    operatorCode
                ),
                "ProductPlanInputNominalFragment"
            )
            addToBackStack(null)
            commit()
        }
    }

    private fun showPlanInputFragment() {
        val fm = supportFragmentManager
        // Clears the whole back stack before showing the first step
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fm.beginTransaction().run {
            replace(
                android.R.id.content,
                ProductPlanInputFragment.factory.create(categoryCode, typeCode, operatorCode),
                "ProductPlanInputFragment"
            )
            // With no back stack entry, pressing back on this first step leaves the activity.
            commit()
        }
    }

    override fun setToolbarTitle(title: String, subtitle: String?, showBack: Boolean) {
        supportActionBar?.run {
            setTitle(title)
            // When showBack is false, the up arrow is hidden.
            setDisplayHomeAsUpEnabled(showBack)
            setDisplayShowHomeEnabled(showBack)
        }
    }

    override fun onAccountSelected(accountNo: String) {
        this.accountNo = accountNo
        showPlanInputNominalFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a launch without these extras throw immediately. createIntent always sets
        // all three.
        categoryCode = intent.getStringExtra(CATEGORY_CODE)!!
        typeCode = intent.getStringExtra(TYPE_CODE)!!
        operatorCode = intent.getStringExtra(OPERATOR_CODE)!!

        // A fresh start shows the first step. On recreation the fragment manager restores the
        // visible fragment and the back stack itself, so only the two collected values are read
        // back.
        if (savedInstanceState == null) {
            showPlanInputFragment()
        } else {
            accountNo = savedInstanceState.getString(ACCOUNT_NO) ?: ""
            // getDouble returns 0.0 when the key is missing.
            amount = savedInstanceState.getDouble(AMOUNT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ACCOUNT_NO, accountNo)
        outState.putDouble(AMOUNT, amount)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back: it pops one step off the fragment back stack, or
                // finishes the activity at the first step.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAmountEntered(amount: Double) {
        this.amount = amount
        showInquiryFragment()
    }

    companion object {
        private const val CATEGORY_CODE = "CATEGORY_CODE"
        private const val TYPE_CODE = "TYPE_CODE"
        private const val OPERATOR_CODE = "OPERATOR_CODE"
        private const val ACCOUNT_NO = "ACCOUNT_NO"
        private const val AMOUNT = "AMOUNT"

        fun createIntent(
            context: Context,
            categoryCode: String,
            typeCode: String,
            operatorCode: String
        ): Intent {
            val intent = Intent(context, BSADepositActivity::class.java)
            intent.putExtra(CATEGORY_CODE, categoryCode)
            intent.putExtra(TYPE_CODE, typeCode)
            intent.putExtra(OPERATOR_CODE, operatorCode)
            return intent
        }
    }

}
