/*
 * Runs prepaid electricity recharge as three screens in one container: a form, then a plan chooser
 * pushed when an operator is chosen, then an inquiry screen pushed when a plan is chosen. The
 * fragments report back through the RechargeElectricityPrepaidView callbacks. The activity carries
 * productType, operatorCode and rechargeNo between the steps, because the inquiry screen needs
 * values gathered on both earlier screens. operatorCode and rechargeNo are saved in the instance
 * state, so a recreated activity can still build the inquiry screen. An error from any step clears
 * the back stack and returns to the form with the message.
 */
package com.ixrozo.android.recharge.electricity.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.recharge.electricityplan.fragment.CheckPrepaidInquiryFragment
import com.ixrozo.android.recharge.electricityplan.fragment.RechargeElectricityPrepaidFragment
import com.ixrozo.android.recharge.electricityplan.fragment.RechargeElectricityPrepaidPlanChooserFragment
import kotlinx.android.synthetic.main.activity_recharge_with_toolbar.*
import lib.core.base.navigation.RechargeViewModel
import lib.module.common.fragment.currentFragment
import org.koin.android.ext.android.inject

class RechargeElectricityPrepaidActivity : BaseActivity(), RechargeElectricityPrepaidView {

    companion object {
        fun createIntent(context: Context, productType: String, rechargeNo: String?) = Intent(context, RechargeElectricityPrepaidActivity::class.java).apply {
            putExtra("PRODUCT_TYPE", productType)
            putExtra("RECHARGE_NO", rechargeNo)
        }
    }

    /**
     * Supplied by Koin and used only for the price list intent.
     */
    private val viewModel: RechargeViewModel by inject()

    private var productType: String = ""
    /**
     * Empty until onOperatorSelected sets it or saved state restores it. A plan chosen before that
     * would pass an empty code to the inquiry screen.
     */
    private var operatorCode: String = ""
    private var rechargeNo: String? = ""

    /**
     * Pops all back stack entries before the replace, so after an error the form is the bottom
     * screen and no stale chooser or inquiry can be returned to.
     */
    private fun showFormFragment(productType: String, rechargeNo: String?, errorMessage: String = "") {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, RechargeElectricityPrepaidFragment.newInstance(productType, rechargeNo, errorMessage), "RechargeElectricityPrepaidFragment")
            .commit()
    }

    /**
     * Pushed on the back stack. For example, after form, chooser and inquiry, two back presses the
     * fragments don't consume return to the form.
     */
    private fun showPlanChooserFragment(productType: String, operatorCode: String, rechargeNo: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, RechargeElectricityPrepaidPlanChooserFragment.newInstance(productType, operatorCode, rechargeNo), "RechargeElectricityPrepaidPlanChooserFragment")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Combines the plan values from the callback with rechargeNo, operatorCode and productType
     * held in fields, and is also added to the back stack.
     */
    private fun showInquiryFragment(inquiryId: String, rechargeNo: String?, operatorCode: String, planCode: String, productType: String, planName: String, amount: Double) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_parent, CheckPrepaidInquiryFragment.newInstance(inquiryId, rechargeNo, operatorCode, planCode, productType, planName, amount), "CheckPrepaidInquiry")
            .addToBackStack(null)
            .commit()
    }

    /**
     * The number row is hidden only when rechargeNo is null; an empty string still shows it.
     */
    override fun setToolbar(title: String, rechargeNo: String?, showUpButton: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(showUpButton)
        supportActionBar?.setDisplayShowHomeEnabled(showUpButton)
        toolbar.title = title
        toolbar_label.text = title
        toolbar_recharge_no.text = rechargeNo
        toolbar_text_custom.visibility = if (rechargeNo == null) View.GONE else View.VISIBLE
    }

    override fun onOperatorSelected(operatorCode: String, rechargeNo: String?) {
        // Both fields are kept so that onPlanSelected and onSaveInstanceState can use them after
        // the chooser is shown.
        this.rechargeNo = rechargeNo
        this.operatorCode = operatorCode
        showPlanChooserFragment(productType, operatorCode, rechargeNo)
    }

    override fun onPlanSelected(inquiryId: String, planCode: String, planName: String, amount: Double) {
        // Relies on operatorCode and rechargeNo stored by onOperatorSelected, or restored in
        // onCreate, since the chooser passes only plan data.
        showInquiryFragment(inquiryId, rechargeNo, operatorCode, planCode, productType, planName, amount)
    }

    override fun onError(errorMessage: String) {
        showFormFragment(productType, rechargeNo, errorMessage)
    }

    override fun onBackPressed() {
        // The current fragment gets the first chance to consume the back press.
        val fragment = supportFragmentManager?.currentFragment()
        // A fragment that is not a BackPressHandler, or no fragment at all, counts as unhandled.
        val isHandled = (fragment as? BackPressHandler)?.handleBackPress() ?: false
        if (!isHandled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_with_toolbar)
        // productType is not put in the bundle; it is read from the intent on every creation,
        // including recreation.
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")
        // This runs only on a fresh creation; a restored fragment is kept, with the fields read
        // back from savedInstanceState.
        if (savedInstanceState == null) {
            showFormFragment(productType, rechargeNo)
        } else {
            // The restored values override the intent's rechargeNo, keeping the number the form
            // last reported. A missing operator code becomes empty.
            operatorCode = savedInstanceState.getString("STATE_OPERATOR_CODE") ?: ""
            rechargeNo = savedInstanceState.getString("STATE_RECHARGE_NO")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys must match those read in onCreate.
        outState.putString("STATE_OPERATOR_CODE", operatorCode)
        outState.putString("STATE_RECHARGE_NO", rechargeNo)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    /**
     * The up arrow uses onBackPressed, so it follows the fragment-first back rule. The price list
     * intent uses the product type extra.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        R.id.action_pricelist -> {
            startActivity(viewModel.createPriceListIntent(this, intent.getStringExtra("PRODUCT_TYPE")))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
