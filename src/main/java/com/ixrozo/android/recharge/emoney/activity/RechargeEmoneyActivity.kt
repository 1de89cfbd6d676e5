/*
 * Runs a multi-step recharge flow inside one activity, swapping fragments in the fl_parent
 * container as each step reports back through the RechargeEmoneyListener callbacks. The first step
 * is the operator chooser. Choosing an operator opens number input, and submitting a number opens
 * the plan chooser. An account inquiry result opens the amount input. The chosen operator code and
 * the recharge number are kept as fields, so later steps can be built from them, and they are
 * saved and restored across recreation. The product type is read back from the launching intent on
 * each creation.
 */
package com.ixrozo.android.recharge.emoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.recharge.emoneyflow.fragment.InputAmountFragment
import com.ixrozo.android.recharge.emoneyflow.fragment.InputNumberFragment
import com.ixrozo.android.recharge.emoneyflow.fragment.OperatorChooserFragment
import com.ixrozo.android.recharge.emoneyflow.fragment.PlanChooserFragment
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.recharge.util.PermissionHelper

class RechargeEmoneyActivity : AppCompatActivity(), RechargeEmoneyListener {
    /**
     * Pushed onto the back stack, so pressing back returns to the step that was showing before.
     */
    private fun showInputAmountFragment(productType: String, accountName: String, inquiryId: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, InputAmountFragment.newInstance(productType, accountName, inquiryId), "RechargeEmoneyInputAmountFragment")
            .addToBackStack(null)
            .commit()
    }

    private fun showInputNumberFragment(productType: String, operatorName: String, operatorCode: String) {
        // Passes the current rechargeNo, which starts as the intent extra and is then replaced by
        // the last submitted number, so the input can be prefilled.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, InputNumberFragment.newInstance(operatorName, productType, operatorCode, rechargeNo), "RechargeEmoneyInputNumberFragment")
            .addToBackStack(null)
            .commit()
    }

    private fun showOperatorChooser(productType: String) {
        // clear the whole back stack before showing the first step again
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // Not added to the back stack, so pressing back on this first step leaves the activity
        // instead of showing an empty container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, OperatorChooserFragment.newInstance(productType), "RechargeEmoneyOperatorChooserFragment")
            .commit()
    }

    private fun showPlanChooser(productType: String, operatorCode: String, rechargeNo: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, PlanChooserFragment.newInstance(productType, operatorCode, rechargeNo), "RechargeEmoneyPlanChooserFragment")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Called by the hosted steps to set their own header; showEditText switches the up arrow on or
     * off.
     */
    override fun setupToolbar(title: String, subtitle: String?, showEditText: Boolean) {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The action bar's built-in title is hidden, so toolbar_label is the title the user sees.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(showEditText)
        supportActionBar?.setDisplayShowHomeEnabled(showEditText)

        findViewById<Toolbar>(R.id.toolbar).title = title
        findViewById<TextView>(R.id.toolbar_label).text = title

        findViewById<TextView>(R.id.toolbar_recharge_no).text = subtitle
        // A null subtitle hides the whole custom text block rather than showing an empty label.
        findViewById<View>(R.id.toolbar_text_custom).visibility = if (subtitle == null) View.GONE else View.VISIBLE
    }

    /**
     * productType is never saved to the bundle because onCreate reads it again from the intent.
     */
    private var productType: String = ""
    private var operatorCode: String = ""
    private var rechargeNo: String? = ""

    override fun onRechargeNoSubmitted(rechargeNo: String) {
        // Stored before navigating so it goes into saved state and is used to prefill number input
        // if the user goes back.
        this.rechargeNo = rechargeNo
        showPlanChooser(productType, operatorCode, rechargeNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLauncher.handleResult(requestCode, resultCode, data)
    }

    /**
     * After recreation the restored steps stay, with the chosen operator and number read back
     * from savedInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must provide fl_parent and the toolbar views that setupToolbar looks up.
        setContentView(R.layout.activity_recharge_with_toolbar)

        // get data from intent
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")

        //set fragment
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the existing
            // steps, and adding the chooser again would stack a duplicate.
            showOperatorChooser(productType)
        } else {
            operatorCode = savedInstanceState.getString("STATE_OPERATOR_CODE") ?: ""
            rechargeNo = savedInstanceState.getString("STATE_RECHARGE_NO")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys here must match the ones read back in onCreate.
        outState.putString("STATE_OPERATOR_CODE", operatorCode)
        outState.putString("STATE_RECHARGE_NO", rechargeNo)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like back, popping one step or finishing at the first step.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults)
    }

    override fun onAccountInquired(accountName: String, inquiryId: String) {
        showInputAmountFragment(productType, accountName, inquiryId)
    }

    override fun onOperatorSelected(operatorName: String, operatorCode: String) {
        // Kept so onRechargeNoSubmitted can pass it to the plan chooser later.
        this.operatorCode = operatorCode
        showInputNumberFragment(productType, operatorName, operatorCode)
    }

    companion object {
        fun newIntent(context: Context, productType: String, rechargeNo: String?): Intent =
            Intent(context, RechargeEmoneyActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("RECHARGE_NO", rechargeNo)
            }
    }
}
