package com.ixrozo.android.base.presentation

import android.os.Bundle
import com.ixrozo.android.base.presentation.lottie.BaseActivity
import com.ixrozo.android.arch.error.ErrorHandler
import n.j.a.Analytics

/**
 * A full-screen status with an animation and one action, under the names that these screens give
 * them; the screen is logged by its [getAnalyticsName].
 */
abstract class BaseAuthActivity : BaseActivity() {

    abstract fun getDialogTitle(): String

    abstract fun getDescription(): String

    abstract fun getButtonAction(): Pair<String, () -> Unit>

    abstract fun getLottieAssetName(): String

    abstract fun getAnalyticsName(): String

    override fun getHeaderTitle() = getDialogTitle()

    override fun getSubtitle() = getDescription()

    override fun getAnimationAsset() = getLottieAssetName()

    override fun getPrimaryAction() = getButtonAction()

    private val loading by lazy { LoadingDialog(this) }

    /** The server's [message], or the general one. */
    fun showError(message: String?) = ErrorHandler.showError(this, message)

    fun somethingWentWrong() = ErrorHandler.showGeneralError(this)

    /** Shows the loading spinner while [loading], else takes it away. */
    fun dismiss(loading: Boolean) = this.loading.setLoading(loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logScreen(getAnalyticsName())
    }
}
