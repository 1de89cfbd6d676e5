/*
 * Runs a two-step data recharge flow in one container: a form fragment first, then a plan chooser
 * pushed on top of it when an operator is picked. The fragments call back through the
 * RechargeDataView methods to change screens or set up the toolbar. productType and rechargeNo,
 * read from the launch intent, are the state shared by both screens. An error clears the back
 * stack and shows the form again with the message. A back press goes to the visible fragment
 * before the default handling.
 */
package com.ixrozo.android.recharge.data.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.dataplan.fragment.RechargeDataFormFragment
import com.ixrozo.android.recharge.dataplan.fragment.RechargeDataPlanChooserFragment
import kotlinx.android.synthetic.main.activity_recharge_with_toolbar.*
import core.common.base.navigation.ViewModelFactory
import lib.core.base.navigation.RechargeViewModel
import lib.module.common.fragment.currentFragment

class RechargeDataActivity : AppCompatActivity(), RechargeDataView {

    companion object {
        /**
         * onCreate reads back these same two extra keys, so the strings must stay in step;
         * rechargeNo may be null.
         */
        fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
            return Intent(context, RechargeDataActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("RECHARGE_NO", rechargeNo)
            }
        }
    }

    /**
     * Built lazily on first access, which in this class happens only when the price list item is
     * tapped.
     */
    private val viewModel: RechargeViewModel by lazy {
        ViewModelFactory(application).create(RechargeViewModel::class.java)
    }

    private var productType: String = ""
    /**
     * Set from the intent in onCreate and replaced by onOperatorSelected, so the plan chooser gets
     * the number the form last reported.
     */
    private var rechargeNo: String? = ""

    /**
     * Pops every back stack entry before the replace, so the form is always the bottom screen and
     * back from it leaves the activity. An empty errorMessage is the default for a first display.
     */
    private fun showFormFragment(productType: String, errorMessage: String = "") {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_parent, RechargeDataFormFragment.newInstance(productType, rechargeNo, errorMessage), "RechargeDataFormFragment")
                .commit()
    }

    /**
     * Added to the back stack, so a back press the chooser doesn't consume pops back to the form.
     */
    private fun showPlanChooserFragment(productType: String, operatorCode: String) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_parent, RechargeDataPlanChooserFragment.newInstance(productType, operatorCode, rechargeNo), "RechargeDataPlanChooserFragment")
                .addToBackStack(null)
                .commit()
    }

    /**
     * The title goes to both the toolbar and toolbar_label. The number row is hidden only when
     * rechargeNo is null; an empty string still shows it.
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
        // Stored before the switch because showPlanChooserFragment reads the field, not a
        // parameter.
        this.rechargeNo = rechargeNo
        showPlanChooserFragment(productType, operatorCode)
    }

    override fun onError(errorMessage: String) {
        // Any reported error discards the plan chooser and returns to the form, which receives the
        // message.
        showFormFragment(productType, errorMessage)
    }

    override fun onBackPressed() {
        // The current fragment gets the first chance to consume the back press.
        val fragment = supportFragmentManager.currentFragment()
        // A fragment that is not a BackPressHandler, or no fragment at all, counts as unhandled.
        val isHandled = (fragment as? BackPressHandler)?.handleBackPress() ?: false
        if (!isHandled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_with_toolbar)
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")
        // This runs only on a fresh creation, so a restored fragment is kept.
        if (savedInstanceState == null) showFormFragment(productType)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    /**
     * The up arrow goes through onBackPressed, so it follows the same fragment-first back rule as
     * the system back button.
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
