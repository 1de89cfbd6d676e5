/*
 * Serves as the confirm-password step of a password change by reusing the change-password screen
 * with its own labels. The submit button only works once the typed text equals the new password
 * passed in the intent. On submit, the phone verification id and the confirmed password go to the
 * view model's updateAccountInfo. The LiveData it returns drives the loading indicator and closes
 * the screen with RESULT_OK on success. On failure it shows an inline or a general error.
 */
package com.ixrozo.android.user.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleWithHeaderRedirectLogin
import com.ixrozo.android.arch.error.showError
import com.ixrozo.android.base.presentation.bindInputToButton
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.atom.input.BigInputCustomView

class VerifyPasswordActivity : ChangePasswordAccountActivity() {

    /**
     * The extra keys here must match the ones read back in setupPasswordField, or both values
     * arrive there as null.
     */
    companion object IntentFactory {
        fun createIntent(context: Context, phoneVerificationId: String, password: String): Intent {
            return Intent(context, VerifyPasswordActivity::class.java).apply {
                putExtra("PHONE_VERIFICATION_ID", phoneVerificationId)
                putExtra("NEW_PASSWORD", password)
            }
        }
    }

    private fun verifyPhone(phoneVerificationId: String, currentPassword: String) {
        viewModel.updateAccountInfo(phoneVerificationId, currentPassword).observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                    loadingController.setLoading(it.isLoading)
                }
                is Resource.Success -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is Resource.Failure -> {
                    // Failures go through handleWithHeaderRedirectLogin; the lambda sends a
                    // password-field validation message to the input and every other error to the
                    // generic error display.
                    handleWithHeaderRedirectLogin(it.throwable) { error ->
                        when (error) {
                            is ValidationError -> {
                                // Only the first field named "password" is used, and only if it
                                // carries a message; otherwise the generic error is shown.
                                val passwordError = error.fields.firstOrNull { it.name == "password" }
                                if (passwordError != null && passwordError.message != null) {
                                    findViewById<BigInputCustomView>(R.id.input_password).apply {
                                        setError(passwordError.message!!)
                                    }
                                } else {
                                    showError()
                                }
                            }
                            else -> showError()
                        }
                    }
                }
            }
        })
    }

    override fun setupPasswordField() {
        findViewById<BigInputCustomView>(R.id.input_password)?.apply {
            title.apply {
                text = getString(R.string.label_profile_confirm_password)
                contentDescription = getString(R.string.content_desc_hint_input_password)
            }
            editText.apply {
                hint = getString(R.string.label_password_login_hint)
                contentDescription = getString(R.string.content_desc_input_password)
            }
            passwordToggle.apply {
                contentDescription = getString(R.string.content_desc_button_toggle_password)
            }
            setPasswordToggle(true)
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }

        findViewById<TextView>(R.id.button_submit).apply {
            text = getString(R.string.label_account_save)
        }

        // The title view sits inside the navigator component, so it is looked up there and cast to
        // TextView.
        findViewById<View>(R.id.component_navigator).findViewById<View>(R.id.tv_navigator_title).apply {
            (this as TextView).text = getString(R.string.title_account_confirmpassword)
        }
        // Null if the caller did not supply the extra, in which case no typed text can ever equal
        // it and the button stays disabled.
        val newPassword = intent.getStringExtra("NEW_PASSWORD")
        val passwordInputView = findViewById<BigInputCustomView>(R.id.input_password)
        bindInputToButton(
            passwordInputView.editText,
            findViewById(R.id.button_submit),
            // The button is enabled only once the confirmation matches the new password
            {
                // Example: with new password "abc", typing "ab" keeps the button disabled and
                // "abc" enables it; the blank check also keeps a blank new password from being
                // confirmed.
                passwordInputView.text.isNotBlank() && passwordInputView.text == newPassword
            },
            {
                // Equality is checked again at click time; a mismatch shows the not-match message
                // instead of calling verifyPhone.
                if (passwordInputView.text == newPassword) {
                    val phoneVerificationId = intent.getStringExtra("PHONE_VERIFICATION_ID")
                    verifyPhone(phoneVerificationId, passwordInputView.text)
                } else {
                    showError(
                        getString(R.string.label_password_not_match)
                    )
                }
            }
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

}
