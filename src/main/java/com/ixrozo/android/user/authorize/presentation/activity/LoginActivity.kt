/*
 * Runs a multi-step login screen in which the view model's otpCountData value picks the fragment
 * shown in the content area: 0 is phone entry, 1 is password and 2 is OTP verification.
 * Credentials reach the view model through the presenter's bindView callback or the password
 * fragment. observeLoginResult then subscribes to viewModel.login and routes each Loading, Failure
 * or Success state. Failures go through handleError to onFailed or unauthorizedError. A
 * NeedOTPError stores the OTP fields and moves to step 2, other unauthorized errors send the user
 * back to step 0, and success updates the tracker session and opens the home screen.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.form.appeal.activity.AppealFormBlockedActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.LoginViewModel
import com.ixrozo.common.error.NotExistAdvertisingIdException
import com.ixrozo.common.error.http.NeedOTPError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.TokenInvalidError
import com.ixrozo.common.error.http.UnauthorizedError
import com.ixrozo.common.error.http.UserBlockedError
import com.ixrozo.common.error.http.ValidationError
import lib.module.analytics.Tracker
import lib.module.common.fragment.currentFragment
import lib.module.common.logging.api.Logger
import lib.module.domain.user.model.LoginResult
import lib.module.feature.user.login.presenter.LoginPresenter
import lib.module.feature.user.login.view.dialog.OtpTooManyDialog
import lib.module.feature.user.login.view.dialog.PasswordTooManyDialog
import lib.module.feature.user.login.view.fragment.PasswordLoginFragment
import lib.module.feature.user.login.view.fragment.PhoneLoginFragment
import lib.module.feature.user.login.view.fragment.VerifyPhoneFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity(),
    PasswordLoginFragment.Listener,
    VerifyPhoneFragment.Listener {

    private val presenter: LoginPresenter by inject()
    private val logger: Logger by inject()

    /**
     * The view model outlives activity recreation, so its username and step survive a rotation,
     * which onCreate and handleStepChange both rely on.
     */
    val viewModel: LoginViewModel by viewModel()

    /**
     * Gives the fragment listeners the view model's countdown stream, so the seconds left are not
     * reset when a fragment is recreated.
     */
    override fun countdown(): LiveData<Long> = viewModel.countdownSeconds

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val currentFragment = supportFragmentManager.currentFragment() as? BackPressHandler
            // Only leave the current step when the top fragment did not consume the back press
            if (currentFragment != null && !currentFragment.handleBackPress()) super.onBackPressed()
        } else {
            // With no back stack entries this opens the landing screen instead of calling super,
            // so this activity is not finished here.
            startActivity(navigator().landingIntent(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resizes the window for the keyboard and asks for the keyboard to stay visible on every
        // step.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        setupRootView(findViewById(android.R.id.content))
        // Each time the presenter delivers credentials they are stored and a new login observation
        // starts; earlier observers stay registered.
        presenter.bindView(this) { username, password ->
            viewModel.username = username
            viewModel.password = password
            observeLoginResult()
        }
        presenter.start()

        // Seeds the username from the "phone" extra only while the view model has none, so a
        // recreated activity keeps what the user already has and jumps straight to step 1.
        if (viewModel.username.isEmpty() && !intent.getStringExtra("phone").isNullOrEmpty()) {
            viewModel.apply {
                username = intent.getStringExtra("phone")
                otpCountData.value = 1
            }
        }

        // LiveData re-delivers its current value when observation starts, so after recreation the
        // same step arrives again and the tag check in handleStepChange stops a duplicate screen.
        viewModel.otpCountData.observe(this, { t -> handleStepChange(t) })
    }

    private fun handleStepChange(step: Int?) {
        // A step screen that is already shown, such as one restored after recreation, is kept.
        val shownTag = supportFragmentManager.findFragmentById(android.R.id.content)?.tag
        if ((step == 1 && shownTag == "PasswordLoginFragment") ||
            (step == 2 && shownTag == "VerifyPhoneNotif")
        ) return
        when (step) {
            // Step 0 clears the whole back stack so phone entry becomes the root screen.
            0 -> {
                supportFragmentManager.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, PhoneLoginFragment.newInstance(), "PhoneLogin")
                    .commit()
            }
            1 -> {
                supportFragmentManager.apply {
                    // When started with a phone, the password screen replaces everything as root
                    // and back leads to landing. Otherwise it is pushed, so back returns to phone
                    // entry.
                    val hasPhone = !intent.getStringExtra("phone").isNullOrEmpty()
                    if (hasPhone) {
                        popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                        )
                    }
                    beginTransaction()
                        .replace(
                            android.R.id.content, PasswordLoginFragment.newInstance(),
                            "PasswordLoginFragment"
                        )
                        .run {
                            if (!hasPhone) {
                                addToBackStack(null)
                            }
                            commit()
                        }
                }
            }
            // The OTP screen is always pushed, so back returns to the step before it.
            2 -> supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, VerifyPhoneFragment.newInstance(), "VerifyPhoneNotif")
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Passing no otp gives a password login or a resend. Each call observes the fresh LiveData
     * that viewModel.login returns.
     */
    private fun observeLoginResult(otp: String? = null) {
        viewModel.login(otp).observe(this, object : Observer<Resource<LoginResult>> {
            override fun onChanged(value: Resource<LoginResult>) {
                when (value) {
                    is Resource.Loading -> {
                        showLoading(value.message)
                    }
                    is Resource.Failure -> {
                        // Both handlers are passed to handleError, which picks the one that
                        // matches the error.
                        handleError(this@LoginActivity, value.error, ::onFailed, ::unauthorizedError)
                    }
                    is Resource.Success -> handleLoginSuccess(value.data)
                }
            }
        })
    }

    private fun handleLoginSuccess(result: LoginResult) {
        val tracker = Tracker.getInstance()
        // copy keeps the other session fields. isDormant is true only when dormantKpi is present
        // and its status equals "dormant", so a null dormantKpi gives false.
        tracker.session = tracker.session.copy(
            userId = result.userId,
            email = result.email,
            phone = result.phone,
            name = result.name,
            isDormant = result.dormantKpi?.status == "dormant"
        )
        presenter.hideLoading()
        startActivity(navigator().homeIntent(this))
    }

    private fun onFailed(e: Throwable) {
        when (e) {
            is ValidationError -> showError(this, e.errorMessage)
            is NotFoundError -> notifyVerifyPhoneFragment(e.errorMessage)
            is TokenInvalidError -> notifyVerifyPhoneFragment(e.errorMessage)
            is NotExistAdvertisingIdException -> {
                // Falls back to a fixed log text when the exception has no message, then shows a
                // fixed user message.
                logger.error(e.message ?: "AdvertisingId not exist!", e)
                showMessage("Mohon maaf, perangkat anda tidak disupport Google Play Service")
            }
            is LoginViewModel.OtpTooManyRequest -> {
                logger.error("${e.javaClass.simpleName}: Too many OTP request!", e)
                showOtpTooManyDialog()
            }
            is LoginViewModel.PasswordTooManyRequest -> {
                logger.error("${e.javaClass.simpleName}: Too many Password request!", e)
                showPasswordTooManyDialog()
            }
            else -> showGenericError()
        }
    }

    private fun unauthorizedError(e: UnauthorizedError) {
        when (e) {
            is NeedOTPError -> {
                // Each field is found by name, so the first match wins and a missing field gives
                // null.
                val phoneVerificationId = e.fields.find { it.name == "phoneVerificationId" }?.value
                val otpDevice = e.fields.find { it.name == "otpDevice" }?.value
                val otpType = e.fields.find { it.name == "otpType" }?.value

                viewModel.phoneVerificationId = phoneVerificationId
                viewModel.otpType = otpType
                viewModel.otpDevice = otpDevice

                // The values are always stored, but the screen moves to OTP only when both the
                // device and the verification id came back.
                if (otpDevice != null && phoneVerificationId != null) {
                    showOtpStep(otpDevice)
                }
            }

            is UserBlockedError -> {
                // A blocked user is sent to the appeal form, and this activity stays underneath.
                startActivity(Intent(this, AppealFormBlockedActivity::class.java))
            }
            else -> {
                showLoginError(e.errorMessage)
            }
        }
    }

    override fun onPasswordSubmitted(password: String) {
        viewModel.password = password
        // Keeps the password in the view model so showLoginError can hand it back to the presenter
        // later.
        presenter.login(viewModel.username, password)
    }

    override fun onOtpSubmitted(otp: String) {
        observeLoginResult(otp)
    }

    override fun onOtpResend() {
        viewModel.apply {
            // Clears the stored verification id before asking for a new login without an OTP.
            phoneVerificationId = null
            observeLoginResult()
        }
    }

    private fun showLoginError(message: String) {
        presenter.hideLoading()
        // Hands both credentials back to the presenter, stores the message in otpSecret and resets
        // to step 0. That step pops the whole back stack.
        presenter.showLoginError(viewModel.username, viewModel.password)
        viewModel.apply {
            otpSecret = message
            otpCountData.value = 0
        }
    }

    private fun showOtpTooManyDialog() {
        OtpTooManyDialog(this).show()
    }

    private fun showPasswordTooManyDialog() {
        PasswordTooManyDialog(this).show()
    }

    private fun showOtpStep(token: String) {
        // The token is always updated, but step 2 is set only when no OTP fragment exists yet. A
        // resend therefore reuses the screen already shown.
        val fragment = supportFragmentManager.findFragmentByTag("VerifyPhoneNotif")
        viewModel.otpToken = token
        if (fragment == null) {
            viewModel.otpCountData.value = 2
        }
    }

    private fun notifyVerifyPhoneFragment(message: String) {
        (supportFragmentManager.findFragmentByTag("VerifyPhoneNotif") as? VerifyPhoneFragment)
            ?.showError(message)
    }

}
