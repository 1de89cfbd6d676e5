package com.ixrozo.android.user.account.activity

/**
 * The PIN change screen, as its steps see it.
 */
interface ChangeUserPinView {

    fun onPinEntered(pin: String)

    /**
     * The new PIN is saved: goes on to the screen that tells so.
     */
    fun openPhoneVerificationPicker()
}
