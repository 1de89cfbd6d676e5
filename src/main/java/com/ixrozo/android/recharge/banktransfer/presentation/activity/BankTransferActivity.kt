/*
 * Runs a transfer flow as a series of fragments in android.R.id.content, starting from a chooser
 * and moving through account number, amount, note and terms steps. The step fragments report
 * through BankTransferView callbacks. Each callback stores its arguments in the activity's fields
 * and opens another step with the stored values it needs. Steps after the chooser go on the back
 * stack, so back returns to the previous one. All twelve fields are saved and restored across
 * recreation, so later steps still get earlier values.
 */
package com.ixrozo.android.recharge.banktransfer.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.recharge.banktransfer.presentation.fragment.AccountNumberInputFragment
import com.ixrozo.android.recharge.banktransfer.presentation.fragment.AmountInputFragment
import com.ixrozo.android.recharge.banktransfer.presentation.fragment.ChooserFragment
import com.ixrozo.android.recharge.banktransfer.presentation.fragment.NoteInputFragment
import com.ixrozo.android.recharge.banktransfer.presentation.fragment.TermsInputFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

class BankTransferActivity : AppCompatActivity(), BankTransferView {

    /**
     * Stores the chosen operator's values for later steps and for recreation, then opens account
     * number input. rechargeNo is whatever the intent or a previous onNotesEntered left in the
     * field.
     */
    override fun onOperatorSelected(
        operatorCode: String,
        planCode: String,
        transferFee: String,
        operatorName: String,
        operatorNote: String?
    ) {
        this.operatorCode = operatorCode
        this.planCode = planCode
        this.transferFee = transferFee
        this.operatorName = operatorName
        this.operatorNote = operatorNote
        showAccountNumberInput(
            operatorCode,
            planCode,
            transferFee,
            operatorName,
            operatorNote,
            rechargeNo
        )
    }

    /**
     * Opens the note step from the new amount plus values stored by earlier callbacks; any field
     * whose callback has not yet run is passed with its initial value.
     */
    override fun onAmountEntered(amount: String) {
        this.amount = amount
        showNoteInput(transferFee, operatorName, operatorNote, rechargeNo, accountName, amount)
    }

    /**
     * Builds the terms step only from stored fields, so it reflects the latest values from every
     * earlier callback.
     */
    override fun onTermsRequested() {
        showTermsInput(productType, inquiryId, amount, paymentMethod, notes)
    }

    /**
     * Overwrites rechargeNo from the intent with the value given here, and that value is what
     * later steps and the saved state receive. Then opens amount input with the operator values
     * from onOperatorSelected.
     */
    override fun onNotesEntered(
        inquiryId: String,
        rechargeNo: String?,
        accountName: String,
        notes: String
    ) {
        this.inquiryId = inquiryId
        this.rechargeNo = rechargeNo
        this.accountName = accountName
        this.notes = notes
        showAmountInput(operatorCode, planCode, transferFee, operatorName, operatorNote)
    }

    /**
     * Values collected across the steps. Each is written by a callback or onCreate and read when a
     * later step is built. transferFee, operatorNote and rechargeNo are nullable because they can
     * come from nullable arguments or a missing extra.
     */
    private var productType = ""
    private var operatorCode = ""
    private var operatorName = ""
    private var transferFee: String? = ""
    private var operatorNote: String? = ""
    private var inquiryId = ""
    private var rechargeNo: String? = ""
    private var accountName = ""
    private var amount = ""
    private var notes = ""
    private var paymentMethod = ""
    private var planCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setup(this)
        // Extras written by createIntent; RECHARGE_NO may be null.
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")
        // showChooser runs only on a fresh start. After recreation the fragment manager restores
        // the steps and the collected fields are read back from savedInstanceState.
        if (savedInstanceState == null) {
            showChooser(productType, rechargeNo)
        } else {
            // Non-null fields fall back to an empty string when a key is absent, while the
            // nullable ones keep null.
            productType = savedInstanceState.getString("STATE_PRODUCT_TYPE") ?: ""
            operatorCode = savedInstanceState.getString("STATE_OPERATOR_CODE") ?: ""
            operatorName = savedInstanceState.getString("STATE_OPERATOR_NAME") ?: ""
            transferFee = savedInstanceState.getString("STATE_TRANSFER_FEE")
            operatorNote = savedInstanceState.getString("STATE_OPERATOR_NOTE")
            inquiryId = savedInstanceState.getString("STATE_INQUIRY_ID") ?: ""
            rechargeNo = savedInstanceState.getString("STATE_RECHARGE_NO")
            accountName = savedInstanceState.getString("STATE_ACCOUNT_NAME") ?: ""
            amount = savedInstanceState.getString("STATE_AMOUNT") ?: ""
            notes = savedInstanceState.getString("STATE_NOTES") ?: ""
            paymentMethod = savedInstanceState.getString("STATE_PAYMENT_METHOD") ?: ""
            planCode = savedInstanceState.getString("STATE_PLAN_CODE") ?: ""
        }
    }

    /**
     * Each key must match the one read in onCreate; renaming it on one side only loses that value
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("STATE_PRODUCT_TYPE", productType)
        outState.putString("STATE_OPERATOR_CODE", operatorCode)
        outState.putString("STATE_OPERATOR_NAME", operatorName)
        outState.putString("STATE_TRANSFER_FEE", transferFee)
        outState.putString("STATE_OPERATOR_NOTE", operatorNote)
        outState.putString("STATE_INQUIRY_ID", inquiryId)
        outState.putString("STATE_RECHARGE_NO", rechargeNo)
        outState.putString("STATE_ACCOUNT_NAME", accountName)
        outState.putString("STATE_AMOUNT", amount)
        outState.putString("STATE_NOTES", notes)
        outState.putString("STATE_PAYMENT_METHOD", paymentMethod)
        outState.putString("STATE_PLAN_CODE", planCode)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The default behavior pops the top step off the back stack, or finishes the activity when
     * only the chooser is left.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun showChooser(productType: String, rechargeNo: String?) {
        val supportFragmentManager = supportFragmentManager
        // Clears every back stack entry so the chooser becomes the root; it is replaced without
        // addToBackStack, so back from it finishes the activity.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Every step uses the window's content view as its container, so each replace swaps out
        // the whole screen.
        val fragmentContainerId = android.R.id.content
        val fragment = ChooserFragment.newInstance(
            productType,
            rechargeNo
        )
        val tag = "BankTransferChooserFragment"
        fragmentTransaction.replace(fragmentContainerId, fragment, tag)
        fragmentTransaction.commit()
    }

    private fun showAccountNumberInput(
        operatorCode: String,
        planCode: String,
        transferFee: String?,
        operatorName: String,
        operatorNote: String?,
        rechargeNo: String?
    ) {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentContainerId = android.R.id.content
        val fragment = AccountNumberInputFragment.newInstance(
            operatorCode,
            planCode,
            transferFee,
            operatorName,
            operatorNote,
            rechargeNo
        )
        val tag = "BankTransferInputAccountNumberFragment"
        fragmentTransaction.replace(fragmentContainerId, fragment, tag)
        // The entry is pushed with no name, so back pops only this step.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    private fun showAmountInput(
        operatorCode: String,
        planCode: String,
        transferFee: String?,
        operatorName: String,
        operatorNote: String?
    ) {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentContainerId = android.R.id.content
        val fragment = AmountInputFragment.newInstance(
            operatorCode,
            planCode,
            transferFee,
            operatorName,
            operatorNote
        )
        val tag = "BankTransferInputAmountFragment"
        fragmentTransaction.replace(fragmentContainerId, fragment, tag)
        // Same back stack behavior as the other steps, so back from the amount step returns to the
        // previous fragment.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    private fun showNoteInput(
        transferFee: String?,
        operatorName: String,
        operatorNote: String?,
        rechargeNo: String?,
        accountName: String,
        amount: String
    ) {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentContainerId = android.R.id.content
        val fragment = NoteInputFragment.newInstance(
            transferFee,
            operatorName,
            operatorNote,
            rechargeNo,
            accountName,
            amount
        )
        val tag = "BankTransferInputNoteFragment"
        fragmentTransaction.replace(fragmentContainerId, fragment, tag)
        // Pushed like the other steps, so back from the note step returns to the previous
        // fragment.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    private fun showTermsInput(
        productType: String,
        inquiryId: String,
        amount: String,
        paymentMethod: String,
        notes: String
    ) {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragmentContainerId = android.R.id.content
        val fragment = TermsInputFragment.newInstance(
            productType,
            inquiryId,
            amount,
            paymentMethod,
            notes
        )
        val tag = "BankTransferInputTermsFragment"
        fragmentTransaction.replace(fragmentContainerId, fragment, tag)
        // Pushed like the other steps, so back from the terms step returns to the previous
        // fragment.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    companion object {
        /**
         * Builds the intent whose extras onCreate reads; a null rechargeNo is stored as a null
         * extra and read back as null.
         */
        fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
            return Intent(context, BankTransferActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("RECHARGE_NO", rechargeNo)
            }
        }
    }
}
