/*
 * Supplies the texts, animation asset and primary action that BaseActivity presents when an update
 * is forced. The action opens the app's Google Play listing. The package name comes from a
 * PackageInfoProvider injected through Koin.
 */
package com.ixrozo.android.base.version

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.BackPressHelper as BackPressHandler
import com.ixrozo.android.base.presentation.lottie.BaseActivity

import com.ixrozo.android.base.version.PackageInfoProvider

import org.koin.android.ext.android.inject

class ForceUpdateActivity : BaseActivity() {
    override fun getSubtitle(): String {
        return getString(R.string.label_force_update)
    }

    override fun getHeaderTitle(): String {
        return getString(R.string.title_force_update)
    }

    override fun getAnimationAsset(): String {
        return "lottie_forceupdate.json"
    }

    override fun getPrimaryAction(): Pair<String, () -> Unit> {
        return Pair(
            first = getString(R.string.label_yes_update),
            second = {
                val packageName = getPackageInfo().packageName
                try {
                    // Tries the market: scheme first so the store app handles the request. If no
                    // activity can resolve it, the catch opens the same listing over https.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (exception: ActivityNotFoundException) {
                    // Browser fallback with the same package ID.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            })
    }

    override fun onBackPressed() {
        // Back presses are routed through BackPressHelper, which gets the default back behaviour
        // as a lambda it may call.
        BackPressHandler.handle(this) {
            super.onBackPressed()
        }
    }
    /**
     * inject() is lazy, so the provider is resolved from Koin only on first access, which happens
     * when the update action runs.
     */
    private val packageInfoLazy: PackageInfoProvider by inject()

    private fun getPackageInfo(): PackageInfoProvider {
        return packageInfoLazy
    }

}
