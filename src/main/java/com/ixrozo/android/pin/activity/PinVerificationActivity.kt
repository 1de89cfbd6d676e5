/*
 * Collects a six-digit PIN, verifies it through PinViewModel and returns the PIN with its
 * verification id to the caller. The PIN hooks override BaseActivity: setupPinInput configures the
 * field, isPinComplete checks its length, and submitPin starts observing verifyPin. A Success puts
 * both values into the result intent and finishes. A Failure clears the field and routes the error
 * through ErrorHandler. startForPinVerification wraps the launch and unpacks that result intent.
 */
package com.ixrozo.android.pin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.activity.BaseActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.common.error.http.ExtendableIoError
import com.ixrozo.common.error.http.LoginFailedError
import com.ixrozo.design.atom.input.BigInputCustomView
import module.shared.app.pin.viewmodel.PinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PinVerificationActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CODE_SUBMIT_PIN = 5000
        private const val KEY_PIN = "PIN"
        private const val KEY_PIN_VERIFICATION_ID = "PIN_VERIFICATION_ID"

        /**
         * Invokes the callback as (id, pin) only when the result matches REQUEST_CODE_SUBMIT_PIN,
         * is RESULT_OK, carries data and has both extras non-null; any other result is dropped
         * silently.
         */
        fun startForPinVerification(
            activity: Activity,
            onSuccessGetPinVerificationId: (String, String) -> Unit
        ) {
            ActivityLauncher.startForResult(
                activity,
                Intent(activity, PinVerificationActivity::class.java),
                REQUEST_CODE_SUBMIT_PIN
            ) {
                onResult { requestCode, resultCode, data ->
                    if (requestCode == REQUEST_CODE_SUBMIT_PIN && resultCode == Activity.RESULT_OK && data != null) {
                        val pinVerificationId = data.getStringExtra(KEY_PIN_VERIFICATION_ID)
                        val pin = data.getStringExtra(KEY_PIN)
                        if (pinVerificationId != null && pin != null) {
                            onSuccessGetPinVerificationId.invoke(pinVerificationId, pin)
                        }
                    }
                }

            }
        }
    }

    /**
     * Resolved through Koin's viewModel delegate and scoped to this activity.
     */
    private val pinViewModel: PinViewModel by viewModel()

    /**
     * Created on first access, which is the first Loading emission.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupInitialContent()
    }

    private fun setupInitialContent() {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun setupPinInput() {
        findViewById<BigInputCustomView>(R.id.inputPin).apply {
            // Appends to the existing filters instead of replacing them; a seventh digit is
            // rejected, which matches the length check in isPinComplete.
            editText.filters = editText.filters + InputFilter.LengthFilter(6)
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            // The numeric password variation together with the transformation above shows dots
            // instead of digits.
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            setTitle(getString(R.string.title_input_pin))
            setHint(getString(R.string.label_pin_hint))
        }
    }

    override fun isPinComplete(): Boolean {
        // Requires exactly 6 characters; since the filter caps input at 6, this is true only when
        // the field is full.
        return findViewById<BigInputCustomView>(R.id.inputPin).text.length == 6
    }

    override fun submitPin(pin: String) {
        observePinVerification(pin)
    }

    override fun getPinTitle(): String {
        return getString(R.string.title_input_pin)
    }

    private fun observePinVerification(enteredPin: String) {
        // Each call subscribes a new observer tied to this activity's lifecycle.
        pinViewModel
            .verifyPin(enteredPin)
            .observe(this, Observer {
                // Loading shows or hides the dialog according to isLoading.
                when (it) {
                    is Resource.Loading -> loadingDialog.showLoading(it.isLoading)
                    is Resource.Success -> {
                        val pinVerificationId = it.data
                        // The returned PIN is read from the input field, not from the enteredPin
                        // argument.
                        val pin = findViewById<BigInputCustomView>(R.id.inputPin).text
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra(KEY_PIN, pin)
                            putExtra(KEY_PIN_VERIFICATION_ID, pinVerificationId)
                        })
                        finish()
                    }
                    is Resource.Failure -> {
                        // Clears the field so the user starts a fresh PIN after any failure.
                        findViewById<BigInputCustomView>(R.id.inputPin).setText("")
                        // Passes two handlers. The first shows an ExtendableIoError message or a
                        // general error. The second shows a LoginFailedError message or falls back
                        // to unauthorized handling.
                        ErrorHandler.handleError(this, it.error, {
                            when (it) {
                                is ExtendableIoError -> showErrorMessage(it.errorMessage)
                                else -> ErrorHandler.showGeneralError(this)
                            }
                        }, {
                            when (it) {
                                is LoginFailedError -> showErrorMessage(it.message)
                                else -> ErrorHandler.handleUnauthorized(this)
                            }
                        })
                    }
                }
            })
    }
}
