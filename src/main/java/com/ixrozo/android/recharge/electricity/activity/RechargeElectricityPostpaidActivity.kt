/*
 * Shows a single postpaid electricity form fragment placed straight into the activity's content
 * view, with a toolbar and a price list menu action. productType and rechargeNo come from the
 * launch intent and are handed to the form on a fresh creation only. A back press reaches the
 * visible fragment before the default handling.
 */
package com.ixrozo.android.recharge.electricity.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.electricityplan.fragment.RechargeElectricityPostpaidFragment
import com.ixrozo.android.recharge.util.setToolbar
import lib.module.common.fragment.currentFragment
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject

class RechargeElectricityPostpaidActivity : AppCompatActivity() {

    companion object {
        /**
         * onCreate reads the same two extra keys back.
         */
        fun createIntent(context: Context, productType: String, rechargeNo: String?) = Intent(context, RechargeElectricityPostpaidActivity::class.java).apply {
            putExtra("PRODUCT_TYPE", productType)
            putExtra("RECHARGE_NO", rechargeNo)
        }
    }

    private var productType: String = ""
    private var rechargeNo: String? = ""
    /**
     * Supplied by Koin and resolved on first access.
     */
    private val viewModel: RechargeViewModel by inject()

    /**
     * Uses android.R.id.content as the container, since no layout is set. The back stack is
     * cleared first, so the form is the only screen.
     */
    private fun showFormFragment(productType: String, rechargeNo: String?, errorMessage: String = "") {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, RechargeElectricityPostpaidFragment.newInstance(productType, rechargeNo, errorMessage), "RechargeElectricityPostpaidFragment")
            .commit()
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
        // Calls the setToolbar helper imported from the recharge util package. The layout is not
        // set with setContentView.
        setToolbar()
        title = getString(R.string.title_elect_postpaid)
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")
        // This runs only on a fresh creation, so a restored fragment is kept.
        if (savedInstanceState == null) showFormFragment(productType, rechargeNo)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    /**
     * The up arrow is sent through onBackPressed, so a fragment can consume it. The price list
     * intent is built from the product type extra.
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
