/*
 * Hosts the gas recharge flow. onCreate copies the product type and recharge number extras, which
 * Launcher.createIntent puts in the intent, and on a fresh start shows an input-number fragment
 * across the whole content area. The toolbar's home item acts as back. The price list menu item
 * gets a RechargeViewModel from ViewModelFactory and opens the intent it builds for the same
 * product type.
 */
package com.ixrozo.android.recharge.gas.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.recharge.input.fragment.RechargeGasInputNumberFragment
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.RechargeViewModel
import core.common.base.navigation.ViewModelFactory

class RechargeGasActivity : AppCompatActivity() {

    /**
     * These fields hold the extras copied in onCreate and are passed to the fragment only when
     * there is no saved state.
     */
    private var productType: String = ""
    private var rechargeNo: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        title = getString(R.string.label_pgn)
        productType = intent.getStringExtra("PRODUCT_TYPE")
        rechargeNo = intent.getStringExtra("RECHARGE_NO")
        if (savedInstanceState == null) showInputNumberFragment(productType, rechargeNo)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true makes the inflated menu_recharge items visible.
        menuInflater.inflate(R.menu.menu_recharge, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            // The toolbar up arrow goes through onBackPressed, so up and back behave the same way.
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            item?.itemId == R.id.action_pricelist -> {
                val rechargeViewModel =
                    ViewModelFactory(this.application).get(RechargeViewModel::class.java)
                // This reads the extra straight from the intent rather than from the productType
                // field.
                val productType = intent.getStringExtra("PRODUCT_TYPE")
                startActivity(rechargeViewModel.createPriceListIntent(this, productType))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The only caller passes two arguments, so brandCode always reaches the fragment as the
     * default empty string.
     */
    private fun showInputNumberFragment(
        productType: String,
        rechargeNo: String?,
        brandCode: String = ""
    ) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so no earlier
        // fragment transaction stays underneath the new input fragment.
        supportFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        with(supportFragmentManager.beginTransaction()) {
            // The replace is never added to the back stack, so back closes the activity. This runs
            // only on a fresh onCreate, so a restored fragment is kept.
            replace(
                android.R.id.content,
                RechargeGasInputNumberFragment.newInstance(productType, rechargeNo, brandCode),
                "RechargeGasInputNumberFragment"
            )
            commit()
        }
    }

    /**
     * The keys written here must match those read in onCreate and onOptionsItemSelected. The
     * phoneNo argument is stored under RECHARGE_NO.
     */
    companion object Launcher {
        fun createIntent(context: Context, productType: String, phoneNo: String?): Intent =
            Intent(context, RechargeGasActivity::class.java).apply {
                putExtra("PRODUCT_TYPE", productType)
                putExtra("RECHARGE_NO", phoneNo)
            }
    }
}
