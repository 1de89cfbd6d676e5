/*
 * Runs a step-by-step sign-up flow by swapping full-screen fragments into the activity's content
 * view as the view model emits step numbers. onCreate clears any restored back stack, then
 * observes viewModel.steps() and passes each non-null step to showStepFragment. showStepFragment
 * replaces the content only when no fragment with that step's tag is already present. A boolean
 * extra from the launch intent changes back handling: with the flag set and an empty back stack,
 * back opens the login screen instead of leaving.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import com.ixrozo.android.base.presentation.BaseActivity
import com.ixrozo.android.user.authorize.presentation.viewmodel.RegisterViewModel
import feature.user.register.ui.step.screen.fragment.NameRegisterFragment
import feature.user.register.ui.step.screen.fragment.PasswordRegisterFragment
import feature.user.register.ui.step.screen.fragment.PhoneRegisterFragment
import feature.user.register.ui.step.screen.fragment.PhoneVerificationRegisterFragment
import feature.user.register.ui.step.screen.fragment.ReferralCodeFragment
import feature.user.register.ui.step.screen.fragment.RegisterConfirmationFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : BaseActivity() {

    val viewModel: RegisterViewModel by viewModel()

    /**
     * Read once, on first access. It is false when the extra is absent, for example when the
     * activity is started without createIntent.
     */
    private val onBoardingFlag by lazy {
        intent.getBooleanExtra(IS_FROM_ON_BOARDING, false)
    }

    private val isFromOnBoarding: Boolean
        get() = onBoardingFlag

    companion object {
        private const val IS_FROM_ON_BOARDING = "IS_FROM_ON_BOARDING"

        private fun createExtras(fromOnBoarding: Boolean): Bundle {
            return Bundle().apply {
                putBoolean(IS_FROM_ON_BOARDING, fromOnBoarding)
            }
        }

        fun createIntent(
            context: Context,
            fromOnBoarding: Boolean
        ) = Intent(context, RegisterActivity::class.java).apply {
            putExtras(createExtras(fromOnBoarding))
            // CLEAR_TASK together with NEW_TASK clears any existing task before this activity
            // starts, so it becomes the root and back cannot return to earlier screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    /**
     * Steps 0, 1, 2, 3, 5 and 6 each map to one fragment and tag. Step 4, or any other value,
     * shows nothing. The tag check makes a repeated emission of the same step, while its fragment
     * is showing, do nothing.
     */
    private fun showStepFragment(step: Int) {
        when (step) {
            0 -> {
                if (supportFragmentManager.findFragmentByTag("NameRegister") == null) {
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            NameRegisterFragment.newInstance(),
                            "NameRegister"
                        )

                        addToBackStack(null)
                    }
                }

            }
            1 -> {
                // The phone step restarts the flow, so it clears the back stack and is not added to it
                if (supportFragmentManager.findFragmentByTag("PhoneRegister") == null) {
                    supportFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    // Because this replace is not added to the back stack, backStackEntryCount
                    // drops to 0 here. onBackPressed relies on that count.
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            PhoneRegisterFragment.newInstance(),
                            "PhoneRegister"
                        )

                    }
                }
            }
            2 -> {
                // The lookup tag must match the tag passed to replace exactly, or this guard never
                // finds the fragment.
                if (supportFragmentManager.findFragmentByTag("ReferalCode") == null) {
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            ReferralCodeFragment.newInstance(),
                            "ReferalCode"
                        )

                        addToBackStack(null)
                    }
                }
            }
            3 -> {
                if (supportFragmentManager.findFragmentByTag("PhoneVerificationRegister") == null) {
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            PhoneVerificationRegisterFragment.newInstance(),
                            "PhoneVerificationRegister"
                        )

                        addToBackStack(null)
                    }
                }
            }
            5 -> {
                if (supportFragmentManager.findFragmentByTag("PasswordRegister") == null) {
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            PasswordRegisterFragment.newInstance(),
                            "PasswordRegister"
                        )

                        addToBackStack(null)
                    }
                }
            }
            6 -> {
                if (supportFragmentManager.findFragmentByTag("RegisterConfirmationFragment") == null) {
                    supportFragmentManager.commit {
                        replace(
                            android.R.id.content,
                            RegisterConfirmationFragment.newInstance(),
                            "RegisterConfirmationFragment"
                        )

                        addToBackStack(null)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This drops any back stack entries restored from a previous instance, so the shown
        // fragments follow the steps the view model emits from now on. The pop is asynchronous and
        // runs before later commits.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // The activity's lifecycle scopes the observer, so step changes only reach
        // showStepFragment while the activity is active.
        viewModel.steps().observe(::getLifecycle, Observer {
            it?.let { step -> showStepFragment(step) }
        })
    }

    override fun getScreenName(): String = "RegisterActivity"

    override fun onBackPressed() {
        if (!isFromOnBoarding) {
            super.onBackPressed()
        } else {
            // Example in the on-boarding case: at the phone step the count is 0, so back opens
            // login. After moving on to the referral step the count is 1, so back pops to the
            // phone step.
            if (supportFragmentManager.backStackEntryCount > 0) {
                super.onBackPressed()
            } else {
                startActivity(navigator().loginIntent(this))
            }
        }
    }


}
