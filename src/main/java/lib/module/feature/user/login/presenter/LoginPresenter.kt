package lib.module.feature.user.login.presenter

import android.app.Activity
import com.ixrozo.android.base.presentation.BaseActivity
import n.j.a.Analytics

/**
 * Runs the login screen's submits: shows the loading state and hands the credentials to the
 * screen, which logs in with them.
 */
class LoginPresenter {

    private var activity: BaseActivity? = null
    private var onLogin: ((String, String) -> Unit)? = null

    fun bindView(activity: Activity, onLogin: (username: String, password: String) -> Unit) {
        this.activity = activity as BaseActivity
        this.onLogin = onLogin
    }

    fun start() {
        Analytics.logScreen("Login")
    }

    fun login(username: String, password: String) {
        activity?.showLoading(null)
        onLogin?.invoke(username, password)
    }

    fun hideLoading() {
        activity?.hideLoading()
    }

    @Suppress("UNUSED_PARAMETER")
    fun showLoginError(username: String, password: String) {
        hideLoading()
        Analytics.logEvent("Login Failed")
    }
}
