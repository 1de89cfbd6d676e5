/*
 * Accepts a new password and carries it through two steps: a change request through the view
 * model, then a follow-up screen started for a result. setupPasswordField binds the input to the
 * submit button so that submitting runs observeChangeResult. That method shows loading, shows
 * errors, or on success starts the verifier's intent with request code 3333. onActivityResult
 * opens the success animation only when that request returns RESULT_OK.
 */
package com.ixrozo.android.user.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import lib.core.base.navigation.RechargeViewModel
import app.feature.core.user.password.PasswordChangeViewModel
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.showDefaultError
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.PasswordFieldBinder
import com.ixrozo.common.error.http.ValidationError
import com.ixrozo.design.atom.input.BigInputCustomView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

open class ChangePasswordAccountActivity : AppCompatActivity() {

    /**
     * Koin scopes this view model to the activity; changePassword is called on it for each
     * submission.
     */
    val viewModel: PasswordChangeViewModel by viewModel()

    /**
     * Used only to build the intent started once the change succeeds.
     */
    val verifier: RechargeViewModel by inject()

    val loadingController: LoadingDialog by lazy { LoadingDialog(this) }

    companion object Launcher {
        /**
         * observeChangeResult reads this extra back under the same key, so a key mismatch would
         * hand null to the verifier.
         */
        fun createIntent(context: Context, phoneVerificationId: String): Intent {
            return Intent(context, ChangePasswordAccountActivity::class.java).apply {
                putExtra("PHONE_VERIFICATION_ID", phoneVerificationId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        this.setContentView(R.layout.activity_account_change_password)
        this.findViewById<View>(R.id.component_navigator)
            .findViewById<View>(R.id.iv_back)
            .setOnClickListener { _ -> onBackPressed() }
        (this.findViewById<View>(R.id.component_navigator)
            .findViewById<View>(R.id.tv_navigator_title) as TextView)
            .text = this.getString(R.string.title_account_changepassword)
        // Must run after setContentView because it looks up views in the inflated layout; it is
        // open so a subclass can replace it.
        this.setupPasswordField()
    }

    private fun observeChangeResult(password: String) {
        // Each submission attaches a new observer tied to this activity's lifecycle.
        this.viewModel.changePassword(password).observe(this, { resource: Resource<Unit>? ->
            if (resource is Resource.Loading) {
                // Loading carries its own flag, so this one branch both shows and hides the
                // dialog.
                loadingController.setLoading(resource.isLoading)
            } else if (resource is Resource.Success) {
                // The password is read from the input again here rather than from the parameter;
                // request code 3333 is what onActivityResult checks.
                startActivityForResult(this.verifier.changePasswordIntent(this, this.intent.getStringExtra("PHONE_VERIFICATION_ID"), findViewById<BigInputCustomView>(R.id.input_password).text), 3333)
            } else if (resource is Resource.Failure) {
                // A ValidationError carrying a message for the field named password is shown
                // inline on the input; every other failure reaches showDefaultError.
                handleError(resource.error) {
                    if (it is ValidationError) {
                        val passwordError = it.fields.firstOrNull { f ->
                            f.field == "password"
                        }
                        if (passwordError != null) {
                            val error = passwordError.message
                            if (error != null) {
                                findViewById<BigInputCustomView>(R.id.input_password).setError(error)
                                // Leaving the block here skips the generic error, so only the
                                // inline message appears.
                                return@handleError
                            }
                        }
                    }
                    showDefaultError()
                }
            }
        })
    }

    open fun setupPasswordField() {

        this.findViewById<BigInputCustomView>(R.id.input_password)?.run {
            title.text = this@ChangePasswordAccountActivity.getString(R.string.label_profile_password)
            editText.hint = this@ChangePasswordAccountActivity.getString(R.string.label_password_login_hint)
            title.contentDescription = this@ChangePasswordAccountActivity.getString(R.string.content_desc_hint_input_password)
            editText.contentDescription =
                this@ChangePasswordAccountActivity.getString(R.string.content_desc_input_password)
            passwordToggle.contentDescription =
                this@ChangePasswordAccountActivity.getString(R.string.content_desc_button_toggle_password)
            setPasswordToggle(true)
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }

        // Passes PasswordFieldBinder the field, the submit button and three lambdas: a non-blank
        // check on the text, a submit action that sends the current text to observeChangeResult,
        // and one that clears the inline error.
        PasswordFieldBinder.bind(this.findViewById<BigInputCustomView>(R.id.input_password).editText,
                this.findViewById(R.id.button_submit),
                { this.findViewById<BigInputCustomView>(R.id.input_password).text.isNotBlank() },
                { observeChangeResult(this.findViewById<BigInputCustomView>(R.id.input_password).text) },
                { this.findViewById<BigInputCustomView>(R.id.input_password).setError(null) }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled result, leaves the user on this screen.
        if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            startActivity(
                    LottieActivity.createIntent(
                            this,
                            "LOTTIE_CHANGE_PASSWORD_SUCCESS"
                    )
            )
        }
    }
}
