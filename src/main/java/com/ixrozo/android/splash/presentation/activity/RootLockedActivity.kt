/*
 * Fills in the title, description, Lottie asset name and close action that MessageActivity asks
 * for. This is the screen SplashActivity opens when RootDetector reports a rooted device.
 */
package com.ixrozo.android.splash.presentation.activity

import android.content.Context
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.MessageActivity

class RootLockedActivity : MessageActivity() {

    companion object IntentFactory {

        /**
         * Builds an explicit intent with no extras, because every text on this screen comes from
         * string resources.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RootLockedActivity::class.java)
        }
    }

    private fun loadDescription(): String {
        return getString(R.string.desc_root_warn)
    }

    override fun getDescription(): String {
        return loadDescription()
    }

    override fun getMessageTitle(): String {
        return getString(R.string.title_root_warn)
    }

    // Button label and the action that closes the screen
    override fun getCloseAction(): Pair<String, () -> Unit> {
        // SplashActivity finishes itself right after starting this screen, so finishing here does
        // not lead back into the splash flow.
        return getString(R.string.dialog_maintenance_button) to {
            finish()
        }
    }

    override fun getAnimationAsset(): String {
        return "lottie_root.json"
    }
}
