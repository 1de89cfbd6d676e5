/*
 * Hosts the main POS screen: createIntent targets this activity, and onCreate logs an analytics
 * event and adds POSMainFragment over the whole content area under a fixed tag.
 */
package com.ixrozo.android.pos.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import n.j.a.Analytics
import app.modules.core.pos.main.fragment.POSMainFragment

class POSMainActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, POSMainActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Analytics.trackEvent("Action Kasir")

        with(supportFragmentManager) {
            // After recreation the fragment manager restores the tagged fragment itself, so adding
            // only when the lookup misses avoids a duplicate.
            if (findFragmentByTag("POSMainFragment") == null) {
                beginTransaction().apply {
                    add(android.R.id.content, POSMainFragment.newInstance(), "POSMainFragment")
                }.commit()
            }
        }
    }
}
