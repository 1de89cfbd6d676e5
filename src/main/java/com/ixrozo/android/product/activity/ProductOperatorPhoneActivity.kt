/*
 * Hosts ProductOperatorPhoneFragment as the whole content area, built from the launching intent's
 * CATEGORY_CODE and TYPE_CODE extras. The toolbar home button is mapped to back navigation.
 */
package com.ixrozo.android.product.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.modules.product.presentation.fragment.ProductOperatorPhoneFragment
import com.ixrozo.android.recharge.util.ToolbarHelper

class ProductOperatorPhoneActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarHelper.setupToolbar(this)
        showOperatorPhoneFragment()
    }

    private fun showOperatorPhoneFragment() {
        this.supportFragmentManager.also {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it clears every
            // back stack entry before the replace.
            it.popBackStack(null as String?, 1)
            it
                .beginTransaction()
                .replace(
                    android.R.id.content,
                    ProductOperatorPhoneFragment.newInstance(
                        intent.getStringExtra("CATEGORY_CODE"),
                        intent.getStringExtra("TYPE_CODE")
                    ),
                    "ProductOperatorPhoneFragment"
                )
                .commit()
        }
    }

    /**
     * Only the home item is consumed here; any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        onBackPressed()
        return true
    }

}
