/*
 * Fills in the texts and animation for a locked-feature screen drawn by BaseLockedActivity. Both
 * its button and the back key start pages supplied by a RechargeViewModel that is fetched once
 * from Koin. The class is open so that other screens can extend it.
 */
package com.ixrozo.android.home.activity

import android.content.Context
import android.content.Intent
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BaseLockedActivity
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.get

open class FeatureLockedActivity : BaseLockedActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, FeatureLockedActivity::class.java)
        }
    }

    /**
     * The lazy delegate resolves the navigator on first use and reuses it for both the button and
     * back presses.
     */
    private val navigator: RechargeViewModel by lazy {
        get<RechargeViewModel>()
    }

    override fun getDescription(): String {
        return getString(R.string.label_feature_lockec_desc)
    }

    override fun getLockTitle(): String {
        return getString(R.string.dialog_feature_title)
    }

    override fun getButtonAction(): Pair<String, () -> Unit> {
        return getString(R.string.label_feature_locked_button) to {
            startActivity(navigator.unlockFeaturePage(this))
        }
    }

    /**
     * super is not called, so back starts the page from backPressedPage and does not run the
     * default back handling.
     */
    override fun onBackPressed() {
        startActivity(navigator.backPressedPage(this))
    }

    override fun getAnimationFile(): String = "lottie_featurelock.json"
}
