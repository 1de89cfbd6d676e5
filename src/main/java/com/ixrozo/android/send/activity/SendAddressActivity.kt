/*
 * Hosts a stepwise address picker that starts with a "Province" step placed in the window's
 * content area. The activity keeps the chosen province, regency, district and subdistrict as
 * public strings, so the hosted steps can read and set them. Those four values survive recreation
 * through one string array in the saved state.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.send.ui.AddressFragmentFactory

class SendAddressActivity : AppCompatActivity() {

    /**
     * All four start empty and stay empty until a step assigns them or saved state restores them.
     */
    var province: String = ""
    var regency: String = ""
    var district: String = ""
    var subdistrict: String = ""

    /**
     * The early return inside the home branch leaves the method with true, so the when result is
     * only used for other items.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun createIntent(context: Context) =
            Intent(context, SendAddressActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_address)
        ToolbarHelper.setup(this)
        // Indexes 0 to 3 must match the order written in onSaveInstanceState.
        savedInstanceState?.getStringArray("ADDRESS")?.let {
            province = it[0]; regency = it[1]; district = it[2]; subdistrict = it[3]
        }
        if (savedInstanceState == null) supportFragmentManager.apply {
            // This runs on first creation only; on recreation the restored back stack is kept.
            // The flow starts at the "Province" step.
            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The step replaces android.R.id.content, the whole window content, rather than a
            // container inside activity_send_address.
            val ft = beginTransaction()
                .replace(
                    android.R.id.content,
                    AddressFragmentFactory.create("Province"),
                    "SendAddressLocationFragment"
                )
            ft.commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("ADDRESS", arrayOf(province, regency, district, subdistrict))
    }
}
