package com.ixrozo.android.user.authorize.presentation.activity

/**
 * The reset password screen, as its steps see it.
 */
interface ResetPasswordView {

    fun setPhone(phone: String)

    fun navigateToVerifyPhone()

    fun onOtpEntered(otp: String)

    fun navigateToPasswordReset(phoneVerificationId: String)

    fun showConfirmPassword(password: String, phoneVerificationId: String)

    fun proceedWithPassword(password: String)
}
