/*
 * Hosts the BPJS recharge flow as navigator for two fragments placed directly in the content view:
 * a number input screen and an operator chooser. The product type and recharge number arrive as
 * intent extras, and the number is replaced whenever a fragment reports a selection. The input
 * screen always sits at the root with an empty back stack, while the chooser is pushed on top, so
 * back from the chooser returns to input. Back presses go to the current fragment first.
 */
package com.ixrozo.android.recharge.bpjs.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ixrozo.android.R
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.recharge.feature.bpjs.RechargeBPJSInputNumberFragment
import com.ixrozo.android.recharge.feature.bpjs.RechargeBPJSOperatorChooserFragment
import com.ixrozo.android.recharge.util.ToolbarHelper
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory
import lib.module.common.fragment.currentFragment

class RechargeBPJSActivity : AppCompatActivity(), RechargeBPJSNavigator {

    private val viewModel: RechargeViewModel by lazy {
        ViewModelFactory(application).create(RechargeViewModel::class.java)
    }

    /**
     * Kept in fields so showMessage can rebuild the input screen with the latest product type and
     * number.
     */
    private var productType = ""
    private var rechargeNo: String? = ""

    private fun showInputNumberFragment(
        productType: String,
        lastRechargeNo: String?,
        msgWarning: String = ""
    ) {
        val fm: FragmentManager = supportFragmentManager
        // Popping every entry inclusively makes the input screen the only fragment, so back from
        // it reaches the activity's default handling.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(
            android.R.id.content,
            RechargeBPJSInputNumberFragment.newInstance(productType, lastRechargeNo, msgWarning),
            "RechargeBPJSInputNumberFragment"
        )
        ft.commit()
    }

    private fun showOperatorChooserFragment(productType: String, lastRechargeNo: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(
            android.R.id.content,
            RechargeBPJSOperatorChooserFragment.newInstance(lastRechargeNo, productType),
            "RechargeBPJSOperatorChooserFragment"
        )
        // Added to the back stack so a back press pops the chooser and restores the input screen.
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Returns to the input screen, passing the message as its warning together with the last
     * selected number.
     */
    override fun showMessage(message: String) {
        showInputNumberFragment(productType, rechargeNo, message)
    }

    override fun onRechargeNoSelected(rechargeNo: String) {
        this.rechargeNo = rechargeNo
        showOperatorChooserFragment(productType, rechargeNo)
    }

    /**
     * On a fresh creation the input screen is built from the intent extras; a recreation keeps the
     * restored fragments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ToolbarHelper.setup(this)

        productType = intent.getStringExtra(PRODUCT_TYPE)
        rechargeNo = intent.getStringExtra(EXTRA_RECHARGE_NO)

        if (savedInstanceState == null) showInputNumberFragment(productType, rechargeNo)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_pricelist -> {
                // Reads the product type from the intent again rather than from the productType
                // field.
                startActivity(viewModel
                    .createPriceListIntent(this, intent.getStringExtra(PRODUCT_TYPE)))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val currentFragment = fm.currentFragment()
        // A fragment implementing BackPressHandler that returns true consumes the press;
        // otherwise, or when it doesn't implement the interface, default back handling runs.
        val result: Boolean = (currentFragment as? BackPressHandler)?.handleBackPress() ?: false
        if (!result) {
            super.onBackPressed()
        }
    }

    companion object {

        private const val PRODUCT_TYPE = "productType"
        private const val EXTRA_RECHARGE_NO = "rechargeNo"

        /**
         * rechargeNo may be null, in which case the activity starts with a null number.
         */
        fun createIntent(context: Context, productType: String, rechargeNo: String?): Intent {
            return Intent(context, RechargeBPJSActivity::class.java).apply {
                putExtra(PRODUCT_TYPE, productType)
                putExtra(EXTRA_RECHARGE_NO, rechargeNo)
            }
        }
    }
}
