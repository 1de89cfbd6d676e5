/*
 * Shows a confirmation screen after a password reset, then signs the user in with the phone and
 * password carried in the launching intent. The base activity builds the screen from the title,
 * description, button and animation overrides. The button action and the back key both copy the
 * extras into LoginViewModel and observe its login result. Success writes the returned tokens into
 * the shared identity and opens home. Failures go to ErrorHandler with onFailed and
 * unauthorizedError as callbacks, and most paths end on the login screen.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.BaseAuthActivity
import com.ixrozo.android.form.appeal.activity.AppealFormBlockedActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import com.ixrozo.common.error.NotExistAdvertisingIdException
import com.ixrozo.common.error.http.NeedOTPError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.TokenInvalidError
import com.ixrozo.common.error.http.UnauthorizedError
import com.ixrozo.common.error.http.UserBlockedError
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import lib.module.domain.user.model.LoginResult
import shared.core.identity.IdentitiesHolder
import lib.core.base.navigation.MainNavigator as AuthNavigator

class SuccessResetPasswordActivity : BaseAuthActivity() {

    private val navigator: AuthNavigator by inject()

    private val viewModel : LoginViewModel by viewModel()

    override fun getDialogTitle(): String {
        return getString(R.string.title_success_reset_password)
    }

    override fun getDescription(): String {
        return getString(R.string.description_success_reset_password)
    }

    override fun getButtonAction(): Pair<String, () -> Unit> {
        // The pair holds the button label and its click action; the credentials are set on the
        // view model before observeResult starts the login.
        return getString(R.string.button_success_register) to  {
            // A missing extra becomes an empty string, not null.
            viewModel.username = intent.getStringExtra(EXTRA_PHONE).orEmpty()
            viewModel.password = intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
            observeResult()
        }
    }

    override fun getLottieAssetName(): String {
        return "lottie_forgotpassword.json"
    }

    override fun getAnalyticsName() = "SuccessResetPasswordActivity"

    /**
     * Back does not close the screen and super is not called; it starts the same login as the
     * button.
     */
    override fun onBackPressed() {
        viewModel.username = intent.getStringExtra(EXTRA_PHONE).orEmpty()
        viewModel.password = intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
        observeResult()
    }

    /**
     * NotFoundError and TokenInvalidError show their message and open login. A missing advertising
     * id only shows a message and keeps the user here. Any other error falls to
     * somethingWentWrong.
     */
    private fun onFailed(e : Throwable?){
        when(e){
            is NotFoundError -> showErrorAndNavigateBack(e.errorMessage)
            is TokenInvalidError -> showErrorAndNavigateBack(e.errorMessage)
            is NotExistAdvertisingIdException -> showError("Mohon maaf, perangkat anda tidak disupport Google Play Service")
            else -> somethingWentWrong()
        }
    }

    private fun onSuccess(result : LoginResult){
        // copy keeps every other identity field and replaces only the token data and dormant flag.
        // isDormant is true only when dormantKpi exists and its status is exactly "dormant", so a
        // null dormantKpi gives false.
        IdentitiesHolder.get().run {
            saveIdentity(identity.copy(
                    agentId = result.agentId,
                    token = result.token,
                    tokenType = result.tokenType,
                    refreshToken = result.refreshToken,
                    isDormant = result.dormantKpi?.status == "dormant"
            ))
        }
        navigator.homeIntent(this)
            .run(::startActivity)
    }

    /**
     * Each call observes a fresh LiveData from login(token). No caller here passes a token, so it
     * stays null. Loading results toggle the progress state through dismiss.
     */
    private fun observeResult(token: String? = null) {
        viewModel.login(token).observe(this, Observer {
            when (it) {
                is Resource.Loading -> dismiss(it.isLoading)
                is Resource.Failure ->  ErrorHandler.handle(this, it.error, ::onFailed, ::unauthorizedError)
                is Resource.Success -> onSuccess(it.data)
            }
        })
    }

    private fun unauthorizedError(e : UnauthorizedError){
        // An OTP demand keeps its phoneVerificationId, otpDevice and otpType fields on the view
        // model before opening login. A field missing by name is stored as null.
        if (e is NeedOTPError){
            val fields = e.fields
            val phoneVid = fields.firstOrNull{it.name == "phoneVerificationId"}?.value

            val deviceOtp = fields.firstOrNull{it.name == "otpDevice"}?.value

            val otpType = fields.firstOrNull{it.name == "otpType"}?.value
            viewModel.phoneVerificationId = phoneVid
            viewModel.otpType = otpType
            viewModel.otpDevice = deviceOtp
            goToLogin()
        } else if (e is UserBlockedError) {
            startActivity(Intent(this, AppealFormBlockedActivity::class.java))
        }
        else {
            showErrorAndNavigate(e.errorMessage)
        }
    }

    private fun showErrorAndNavigate(message: String?){
        showError(message)
        navigator.loginIntent(this)
            .run(::startActivity)
    }

    private fun goToLogin() {
        navigator.loginIntent(this)
            .run(::startActivity)
    }

    private fun showErrorAndNavigateBack(message: String?) {
        showError(message)
        navigator.loginIntent(this).run(::startActivity)
    }

    companion object {

        private const val EXTRA_PHONE = "com.ixrozo.android.user.authorize.presentation.activity.EXTRA_PHONE"

        private const val EXTRA_PASSWORD = "com.ixrozo.android.user.authorize.presentation.activity.EXTRA_PASSWORD"

        /**
         * Both values are stored as extras under the private keys that the button and back
         * handlers read back.
         */
        fun createIntent(context : Context, phone : String, password: String) : Intent{
            return Intent(context, SuccessResetPasswordActivity::class.java).apply {
                putExtra(EXTRA_PHONE, phone)
                putExtra(EXTRA_PASSWORD, password)
            }
        }
    }
}
