/*
 * Runs the PIN change flow as two stacked fragments placed straight into the window's content
 * view. On first creation it clears the back stack and adds ChangePinFragment. The onPinEntered
 * callback then adds VerifyChangePinFragment with the entered PIN and the phone verification id
 * from the launching intent. openPhoneVerificationPicker starts ChangePinVerifySuccessActivity.
 * When that activity returns, this one reports RESULT_OK and finishes, and the launcher in
 * startChangeUserPin turns that into the success callback.
 */
package com.ixrozo.android.pin.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.android.user.account.activity.ChangeUserPinView
import com.ixrozo.android.user.account.activity.ChangePinVerifySuccessActivity
import module.shared.app.pin.fragment.ChangePinFragment
import module.shared.app.pin.fragment.VerifyChangePinFragment

class ChangeUserPinActivity : AppCompatActivity(), ChangeUserPinView {

    companion object {
        private const val PHONE_VERIFICATION_ID = "PHONE_VERIFICATION_ID"
        private const val REQUEST_CODE_BACK_FROM_PIN_VERIFICATION = 50000
        private const val TAG_CHANGE_PIN_FRAGMENT = "ChangePinFragment"
        private const val TAG_VERIFY_CHANGE_PIN_FRAGMENT = "VerifyChangePin"

        /**
         * Launches with request code 1000 and calls onSuccessChangePin only when the result comes
         * back for that same code with RESULT_OK; a cancelled or other result is ignored.
         */
        fun startChangeUserPin(
            activity: Activity,
            phoneVerificationId: String,
            onSuccessChangePin: () -> Unit
        ) {
            ActivityLauncher.startForResult(
                activity,
                createIntent(activity, phoneVerificationId),
                1000
            ) {
                onResult { requestCode, resultCode, _ ->
                    if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                        onSuccessChangePin.invoke()
                    }
                }
            }
        }

        /**
         * The extra stored here is read back in addVerifyChangePinFragment.
         */
        fun createIntent(context: Context, phoneVerificationId: String) =
            Intent(context, ChangeUserPinActivity::class.java).apply {
                putExtra(PHONE_VERIFICATION_ID, phoneVerificationId)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUi()
        // Skipped on recreation because the fragment manager restores its own fragments; adding
        // again would stack a second ChangePinFragment.
        if (savedInstanceState == null) setupInitialContent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any return from ChangePinVerifySuccessActivity ends
        // this flow as success.
        if (requestCode == REQUEST_CODE_BACK_FROM_PIN_VERIFICATION) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun openPhoneVerificationPicker() {
        startActivityForResult(
            ChangePinVerifySuccessActivity.createIntent(this),
            REQUEST_CODE_BACK_FROM_PIN_VERIFICATION
        )
    }

    override fun onPinEntered(pin: String) {
        supportFragmentManager.beginTransaction().apply {
            addVerifyChangePinFragment(this, pin)
            commit()
        }
    }

    private fun setupUi() {
        // Keeps the keyboard shown and resizes the window to fit above it, so the PIN input stays
        // visible.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    private fun setupInitialContent() {
        supportFragmentManager.apply {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, leaving only
            // the fresh ChangePinFragment.
            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            beginTransaction().apply {
                addChangePinFragment(this)
                commit()
            }
        }
    }

    private fun addChangePinFragment(transaction: FragmentTransaction) {
        // No setContentView is called; fragments are added to the system content container.
        transaction.add(android.R.id.content, ChangePinFragment.newInstance(), TAG_CHANGE_PIN_FRAGMENT)
    }

    private fun addVerifyChangePinFragment(transaction: FragmentTransaction, pin: String) {
        // getStringExtra returns null if the launching intent lacked the extra, and that null is
        // passed on to the fragment.
        transaction.add(android.R.id.content, VerifyChangePinFragment.newInstance(pin, intent.getStringExtra(PHONE_VERIFICATION_ID)), TAG_VERIFY_CHANGE_PIN_FRAGMENT)
        // Recorded on the back stack, so Back removes the verify fragment and returns to
        // ChangePinFragment.
        transaction.addToBackStack(null)
    }
}
