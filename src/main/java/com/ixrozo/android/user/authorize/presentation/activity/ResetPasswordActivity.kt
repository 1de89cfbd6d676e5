/*
 * Hosts a phone-based password-reset flow by swapping fragments into the window's content view,
 * starting with the phone-entry step. The fragments drive the flow by calling the
 * ResetPasswordView methods here, and each such call commits its own transaction that replaces the
 * current fragment. The phone field is shared state: it starts empty and changes only through
 * setPhone, so a fragment must call setPhone before navigateToVerifyPhone, showConfirmPassword,
 * navigateToPasswordReset or proceedWithPassword, or those steps receive "". Back presses go to
 * the visible fragment first.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ixrozo.android.arch.navigation.BackPressHandler
import com.ixrozo.android.base.presentation.BaseActivity
import core.common.feature.account.domain.auth.viewmodel.AuthViewModel
import core.common.feature.account.presentation.password.reset.ConfirmPasswordResetFragment
import core.common.feature.account.presentation.password.reset.PasswordResetFragment
import core.common.feature.account.presentation.password.reset.PhoneResetFragment
import core.common.feature.account.presentation.password.reset.VerifyPhoneResetFragment
import core.common.util.fragment.FragmentUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ResetPasswordActivity : BaseActivity(), ResetPasswordView {
    override fun getScreenName(): String = "ResetPasswordActivity"
    val authViewModel: AuthViewModel by viewModel()

    private var phone = ""

    companion object IntentFactory {
        fun createIntent(context: Context, phone: String?): Intent {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            // With this flag an existing instance already in the task is brought to the front
            // instead of a new one being created, so onCreate does not run again for that intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // A null phone is allowed here; onCreate turns a missing value into "".
            intent.putExtra("PHONE_NUMBER", phone)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard shown and resizes the window so the input fields stay visible above
        // it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setupRootView(findViewById(android.R.id.content))
        // Clears any back stack entries first, so the phone step always starts on an empty stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().apply {
            showPhoneResetFragment(this, intent.getStringExtra("PHONE_NUMBER") ?: "")
            commit()
        }
    }

    private fun showPasswordResetFragment(transaction: FragmentTransaction, phoneVerification: String) {
        transaction.replace(android.R.id.content, PasswordResetFragment.newInstance(phoneVerification, phone), "PasswordResetPassword")
        transaction.addToBackStack(null)
    }

    private fun showConfirmPasswordFragment(transaction: FragmentTransaction, password: String, phoneVerification: String) {
        transaction.replace(android.R.id.content, ConfirmPasswordResetFragment.newInstance(password, phoneVerification, phone), "ConfirmPasswordResetPassword")
        transaction.addToBackStack(null)
    }

    /**
     * Not added to the back stack, so pressing back on this first step finishes the activity
     * instead of showing a blank container.
     */
    private fun showPhoneResetFragment(transaction: FragmentTransaction, phone: String) {
        transaction.replace(android.R.id.content, PhoneResetFragment.newInstance(phone), "PhoneResetPassword")
    }

    /**
     * The phone parameter shadows the field; navigateToVerifyPhone passes the field value in.
     */
    private fun showVerifyPhoneFragment(transaction: FragmentTransaction, phone: String) {
        transaction.replace(android.R.id.content, VerifyPhoneResetFragment.newInstance(phone), "VerifyPhoneResetPassword")
        transaction.addToBackStack(null)
    }

    override fun navigateToPasswordReset(phoneVerificationId: String) {
        supportFragmentManager
            .beginTransaction()
            .also {
                showPasswordResetFragment(it, phoneVerificationId)
            }
            .run { commit() }
    }

    override fun navigateToVerifyPhone() {
        supportFragmentManager
            .beginTransaction()
            .also {
                showVerifyPhoneFragment(it, phone)
            }
            .run { commit() }
    }

    /**
     * Leaves this flow for a separate password activity, passing the phone stored by setPhone, not
     * the intent extra.
     */
    override fun proceedWithPassword(password: String) {
        startActivity(
            navigator().createPasswordIntent(
                this,
                phone,
                password
            )
        )
    }

    override fun showConfirmPassword(password: String, phoneVerificationId: String) {
        supportFragmentManager
            .beginTransaction()
            .also {
                showConfirmPasswordFragment(it, password, phoneVerificationId)
            }
            .run { commit() }
    }

    override fun onOtpEntered(otp: String) {
    }

    override fun setPhone(phone: String) {
        this.phone = phone
    }

    override fun onBackPressed() {
        // The current fragment may consume the back press itself
        val currentFragment: Fragment? = FragmentUtils.getCurrentFragment(supportFragmentManager)
        // The fragment's own handling wins only when handleBackPress returns exactly true; false
        // or null falls back to the default behaviour, which pops one back stack entry or finishes
        // the activity.
        when (currentFragment) {
            is BackPressHandler -> if (currentFragment.handleBackPress() != true) {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }
}
