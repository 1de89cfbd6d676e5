/*
 * Base activity of the recharge screens. It sets the shared layout in onCreate, gives access to
 * the app's MainNavigator and handles the toolbar's Up item as Back. Subclasses call
 * super.onCreate before adding their fragment, since the container exists only after
 * setContentView.
 */
package com.ixrozo.android.recharge.base.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.R
import com.ixrozo.android.arch.MainApplication
import com.ixrozo.android.recharge.util.setupToolbar
import lib.core.base.navigation.MainNavigator

/**
 * A recharge screen: the theme's action bar over [R.id.parent_layout], where the screen puts its
 * fragment; Up goes back.
 */
abstract class RechargeBaseActivity : AppCompatActivity() {

    abstract val screenName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_base)
    }

    /**
     * Casts the application to MainApplication, which throws for any other application class.
     */
    fun navigator(): MainNavigator = (application as MainApplication).getNavigator(MainNavigator::class.java)

    fun initToolbar(title: String, showUp: Boolean) {
        this.title = title
        setupToolbar(showBackButton = showUp)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }
}
