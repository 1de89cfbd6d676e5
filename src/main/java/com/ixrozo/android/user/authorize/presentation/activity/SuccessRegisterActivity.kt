/*
 * Shows the registration-success screen, whose text, animation and button the base class renders
 * from the overrides here. The phone and password from the launching intent are stored on the
 * login view model in onCreate. The button and the back key both run a login with those
 * credentials, and the screen follows its Resource stream: a loading dialog while it runs, the
 * next screen on success, or error handling that ends on the login screen.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.BaseChangeResultActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import com.ixrozo.common.error.NotExistAdvertisingIdException
import com.ixrozo.common.error.http.NeedOTPError
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SuccessRegisterActivity : BaseChangeResultActivity() {

    override fun getDescription(): String = getString(R.string.description_success_register)
    override fun getHeaderTitle(): String = getString(R.string.title_success_register)
    override fun getAnimationFile(): String = "lottie_registersuccess.json"
    /**
     * The button label comes from resources, and tapping it starts the same login as the back key.
     */
    override fun getButtonAction(): Pair<String, () -> Unit> = Pair(getString(R.string.button_success_register)) {
        observeLoginResult()
    }

    private val router: RechargeViewModel by inject()
    private val viewModel: LoginViewModel by viewModel()
    private val loader by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings, so the login still runs with blank credentials
        // instead of failing on null.
        viewModel.username = intent.getStringExtra(EXTRA_PHONE).orEmpty()
        viewModel.password = intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
    }

    /**
     * Back does not leave this screen; it starts the login, so the user moves on only through the
     * login result.
     */
    override fun onBackPressed() {
        observeLoginResult()
    }

    private fun observeLoginResult() {
        viewModel.login().observe(this, Observer {
            // Loading events only toggle the dialog; the dialog is created lazily on first use.
            if (it is Resource.Loading) {
                loader.setLoading(it.isLoading)
            } else if (it is Resource.Success) {
                startActivity(router.createIntent(this))
            } else if (it is Resource.Failure) {
                // The first handler treats a missing advertising ID as an unsupported device and
                // shows a fixed message; the second receives errors carrying an errorMessage and
                // always ends on the login screen.
                ErrorHandler.handleError(this, it.error, {
                    if (it is NotExistAdvertisingIdException) {
                        ErrorHandler.showError(this, "Mohon maaf, perangkat anda tidak disupport Google Play Service")
                    } else {
                        ErrorHandler.showError(this)
                    }
                }, { error ->
                    if (error is NeedOTPError) {
                        startActivity(router.createLoginIntent(this))
                    } else {
                        ErrorHandler.showError(this, error.errorMessage)
                        startActivity(router.createLoginIntent(this))
                    }
                })
            }
        })
    }

    companion object IntentFactory {
        /**
         * These keys are private, so createIntent is the only way to supply the values onCreate
         * reads.
         */
        private const val EXTRA_PHONE = "com.ixrozo.android.user.authorize.presentation.activity.EXTRA_PHONE"
        private const val EXTRA_PASSWORD = "com.ixrozo.android.user.authorize.presentation.activity.EXTRA_PASSWORD"

        fun createIntent(context: Context, phone: String, password: String): Intent {
            val intent = Intent(context, SuccessRegisterActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            intent.putExtra(EXTRA_PASSWORD, password)
            return intent
        }
    }

}
