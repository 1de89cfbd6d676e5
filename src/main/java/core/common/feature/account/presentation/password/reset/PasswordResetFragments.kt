/*
 * Steps of the password reset, one input fragment each: the phone, the code sent to it, the new
 * password and that password again. Each step sets up the shared input in setupInput and, on
 * submit, runs a call of the reset screen's AuthViewModel and passes the result on to the host
 * screen. Values travel between steps in argument bundles: the phone, the phone verification id
 * and the new password. The host activity must be a ResetPasswordActivity that is also a
 * ResetPasswordView, or the casts below throw.
 */
package core.common.feature.account.presentation.password.reset

import android.text.InputType
import androidx.core.os.bundleOf
import app.feature.main.user.account.fragment.AccountInputFragment
import com.ixrozo.android.R
import com.ixrozo.android.user.authorize.presentation.activity.ResetPasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.ResetPasswordView
import com.ixrozo.design.atom.input.BigInputCustomView

/**
 * A step of the password reset, on the reset screen's view model.
 */
abstract class ResetStepFragment : AccountInputFragment() {
    /**
     * Taken from the activity, so every step uses the same view model, and the id that sendCode
     * stores is there for verifyCode.
     */
    protected val authViewModel get() = (requireActivity() as ResetPasswordActivity).authViewModel
    protected val screen get() = requireActivity() as ResetPasswordView
    /**
     * A missing argument reads as an empty string rather than null; requireArguments throws if the
     * fragment has no arguments, so steps are made through newInstance.
     */
    protected fun arg(key: String) = requireArguments().getString(key).orEmpty()

    protected fun BigInputCustomView.asPassword() {
        setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        setPasswordToggle(true)
    }
}

/** The phone whose password was forgotten: a code goes there. */
class PhoneResetFragment : ResetStepFragment() {
    override fun title() = getString(R.string.title_reset_phone)

    override fun setupInput(input: BigInputCustomView) {
        input.setInputType(InputType.TYPE_CLASS_PHONE)
        input.setText(arg("PHONE"))
    }

    /**
     * sendCode keeps the returned verification id in the view model; the block given to call saves
     * the phone on the screen and opens the code step.
     */
    override fun submit(text: String) = call(authViewModel.sendCode(text)) {
        screen.setPhone(text)
        screen.navigateToVerifyPhone()
    }

    companion object {
        fun newInstance(phone: String) = PhoneResetFragment().apply { arguments = bundleOf("PHONE" to phone) }
    }
}

/** The code sent to the phone. */
class VerifyPhoneResetFragment : ResetStepFragment() {
    override fun title() = getString(R.string.label_otp_sent, arg("PHONE"))

    override fun setupInput(input: BigInputCustomView) = input.setInputType(InputType.TYPE_CLASS_NUMBER)

    override fun submit(text: String) = call(authViewModel.verifyCode(text)) {
        screen.onOtpEntered(text)
        screen.navigateToPasswordReset(it)
    }

    companion object {
        fun newInstance(phone: String) = VerifyPhoneResetFragment().apply { arguments = bundleOf("PHONE" to phone) }
    }
}

/** The new password, checked for strength. */
class PasswordResetFragment : ResetStepFragment() {
    override fun title() = getString(R.string.title_account_changepassword)

    override fun setupInput(input: BigInputCustomView) {
        input.asPassword()
        input.setHint(getString(R.string.label_password_login_hint))
    }

    override fun submit(text: String) = call(authViewModel.checkPassword(text)) {
        screen.showConfirmPassword(text, arg("PHONE_VERIFICATION_ID"))
    }

    companion object {
        fun newInstance(phoneVerificationId: String, phone: String) =
            PasswordResetFragment().apply { arguments = bundleOf("PHONE_VERIFICATION_ID" to phoneVerificationId, "PHONE" to phone) }
    }
}

/** The new password again; when both match it is saved. */
class ConfirmPasswordResetFragment : ResetStepFragment() {
    override fun title() = getString(R.string.title_account_confirmpassword)

    override fun setupInput(input: BigInputCustomView) = input.asPassword()

    override fun submit(text: String) {
        // A mismatch with the password given to newInstance shows an error on the input and sends
        // nothing to the server.
        if (text != arg("PASSWORD")) return input.setError(getString(R.string.label_password_not_match))
        call(authViewModel.resetPassword(text, arg("PHONE_VERIFICATION_ID"))) { screen.proceedWithPassword(text) }
    }

    companion object {
        fun newInstance(password: String, phoneVerificationId: String, phone: String) = ConfirmPasswordResetFragment().apply {
            arguments = bundleOf("PASSWORD" to password, "PHONE_VERIFICATION_ID" to phoneVerificationId, "PHONE" to phone)
        }
    }
}
