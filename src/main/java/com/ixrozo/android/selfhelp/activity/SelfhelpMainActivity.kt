/*
 * Help-center screen that plays a looping animation and offers three ways into other help screens.
 * Each tap first logs a named event through trackEvent, then asks the injected repository for the
 * target Intent and starts it. The toolbar's home item acts as back.
 */
package com.ixrozo.android.selfhelp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import lib.core.base.navigation.RechargeViewModel
import n.j.a.Analytics.logEvent as trackEvent
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.setupToolbar
import org.koin.android.ext.android.inject

class SelfhelpMainActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers use this to open the screen; it needs no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SelfhelpMainActivity::class.java)
        }
    }

    /**
     * Koin resolves this lazily on first access, so it happens inside a click handler, not during
     * onCreate.
     */
    private val repository: RechargeViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_main)

        title = getString(R.string.selfhelp_title)
        setupToolbar()

        trackEvent("Help Center")

        // The resource holds the asset name handed to setAnimation.
        val lottie = getString(R.string.lottie_cs_help)
        findViewById<LottieAnimationView>(R.id.lottieHelp).apply {
            setAnimation(lottie)
            // INFINITE keeps the animation looping while the screen is shown.
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }

        findViewById<TextView>(R.id.textSearchHelp).setOnClickListener {
            trackEvent("Help Search")
            startActivity(repository.createHelpSearchIntent(this@SelfhelpMainActivity))
        }

        findViewById<Button>(R.id.buttonLastTransaction).setOnClickListener {
            trackEvent("Last Transaction")
            startActivity(repository.createLastTransactionIntent(this@SelfhelpMainActivity))
        }

        findViewById<Button>(R.id.buttonHelpCategory).setOnClickListener {
            trackEvent("Help Category")
            startActivity(repository.createHelpCategoryIntent(this@SelfhelpMainActivity))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow pops this screen like the back button instead of navigating to a
            // parent.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        // Any other item, or a null item, gets the default handling.
        return super.onOptionsItemSelected(item)
    }
}
