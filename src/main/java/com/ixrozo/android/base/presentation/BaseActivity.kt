/*
 * Gives screens a loading dialog, Snackbar messages and the main navigator. Every message hides
 * the loading dialog before it shows. Messages attach to the view given to setupRootView, or to
 * the window's content view when none was given. The screen is logged under getScreenName on every
 * resume, not only the first.
 */
package com.ixrozo.android.base.presentation

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.ixrozo.android.R
import com.ixrozo.android.arch.MainApplication
import lib.core.base.navigation.MainNavigator
import n.j.a.Analytics

/**
 * The common screen: messages and retries shown on its root view, a loading dialog, and the
 * navigator to the app's main screens.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var rootView: View? = null
    /**
     * Created on first use, so a screen that never shows loading builds no dialog.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    open fun getScreenName(): String = javaClass.simpleName

    override fun onResume() {
        super.onResume()
        Analytics.logScreen(getScreenName())
    }

    /**
     * The application must be a MainApplication; under any other Application class this cast
     * throws ClassCastException.
     */
    fun navigator(): MainNavigator = (application as MainApplication).getNavigator(MainNavigator::class.java)

    fun setupRootView(view: View) {
        rootView = view
    }

    fun showLoading(message: String?) {
        loadingDialog.showLoading(true)
    }

    fun hideLoading() {
        loadingDialog.showLoading(false)
    }

    fun showMessage(message: String) {
        hideLoading()
        Snackbar.make(root(), message, Snackbar.LENGTH_LONG).show()
    }

    fun showError(message: String) = showMessage(message)

    fun showGenericError() = showMessage(getString(R.string.error_general))

    /**
     * LENGTH_INDEFINITE keeps the bar up until the retry action is tapped or the bar is dismissed
     * or replaced.
     */
    fun showRetry(onRetry: () -> Unit) {
        hideLoading()
        Snackbar.make(root(), getString(R.string.error_general), Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.label_retry) { onRetry() }
            .show()
    }

    private fun root(): View = rootView ?: findViewById(android.R.id.content)
}
