/*
 * Collects a one-time code from the user and verifies it together with the verification code
 * passed in the launching intent. setupViews configures the header, hides the unused texts and
 * binds the continue button to verifyOtp. The button stays enabled only while the input is not
 * blank. verifyOtp sends both codes to the Koin-provided StoreSettingViewModel and observes the
 * result, which drives the loading dialog, opens a success animation screen or routes to
 * showError. showError puts field-level messages inline on the OTP input and passes other errors
 * to the shared error handlers.
 */
package com.ixrozo.android.verification.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.handleError
import com.ixrozo.android.arch.error.handleErrorMessage
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.bindFieldValidation
import com.ixrozo.common.error.http.CommonError
import com.ixrozo.common.error.http.ExtendableIoError
import com.ixrozo.common.error.http.NotFoundError
import com.ixrozo.common.error.http.TokenInvalidError
import com.ixrozo.design.atom.input.BigInputCustomView
import core.modules.common.ext.hide
import core.app.common.extension.showKeyboard
import app.core.main.store.setting.StoreSettingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class VerificationOtpActivity : AppCompatActivity() {

    companion object IntentFactory {
        fun createIntent(context: Context, verificationCode: String): Intent {
            return Intent(context, VerificationOtpActivity::class.java).apply {
                putExtra("EXTRA_VERIFICATION_CODE", verificationCode)
            }
        }

    }

    private val viewModel: StoreSettingViewModel by viewModel()

    /**
     * Lazy so the dialog is built only on the first loading update, with this activity as its
     * context.
     */
    private val progressHelper: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tv_navigator_title).text = getString(R.string.title_otp_verification)
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.btn_continue)?.text = getString(R.string.button_continue)
        findViewById<TextView>(R.id.tv_otp_subtitle)?.hide()
        findViewById<TextView>(R.id.tv_otp_note)?.hide()
        findViewById<TextView>(R.id.tv_otp_description)?.text = "OTP terkirim ke alamat anda"
        // Int.MAX_VALUE effectively removes any length cap, so codes of any length can be typed.
        findViewById<BigInputCustomView>(R.id.input_otp)?.setMaxLength(Int.MAX_VALUE)

        // The continue button stays enabled only while the OTP input is not blank
        bindFieldValidation(
            findViewById<BigInputCustomView>(R.id.input_otp).editText,
            findViewById(R.id.btn_continue),
            { findViewById<BigInputCustomView>(R.id.input_otp).text.isNotBlank() },
            { verifyOtp(findViewById<BigInputCustomView>(R.id.input_otp).text) }
        )
    }

    private fun verifyOtp(otp: String) {
        // Precondition: the activity must be started through createIntent, otherwise the !! throws
        // when the user presses continue.
        val verificationCode = intent.getStringExtra("EXTRA_VERIFICATION_CODE")!!

        // Each press registers an observer with this activity as owner, so updates arrive only
        // while it is started.
        viewModel.verifyOtp(verificationCode, otp).observe(this, Observer {
            when (it) {
                is Resource.Loading -> setLoading(it.isLoading)
                is Resource.Success -> navigateToSuccess(it.data)
                is Resource.Failure -> showError(it.error)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_otp)

        setupViews()
    }

    /**
     * Done in onStart so the keyboard and input type are reapplied whenever the screen returns to
     * the foreground. TYPE_CLASS_TEXT accepts letters as well as digits.
     */
    override fun onStart() {
        super.onStart()
        findViewById<BigInputCustomView>(R.id.input_otp)?.editText?.showKeyboard(this)
        findViewById<BigInputCustomView>(R.id.input_otp)?.setInputType(InputType.TYPE_CLASS_TEXT)
    }

    private fun showError(throwable: Throwable) {
        // CommonError messages go straight onto the input. For any other error, the lambda given
        // to handleError decides what happens: NotFound and TokenInvalid errors go inline on the
        // field, ExtendableIoError shows its own message, and anything else gets the default
        // message.
        if (throwable is CommonError) {
            findViewById<BigInputCustomView>(R.id.input_otp).setError(throwable.errorMessage)
        } else {
            handleError(throwable, {
                when (it) {
                    is NotFoundError -> findViewById<BigInputCustomView>(R.id.input_otp).setError(it.errorMessage)
                    is TokenInvalidError -> findViewById<BigInputCustomView>(R.id.input_otp).setError(it.errorMessage)
                    is ExtendableIoError -> handleErrorMessage(it.errorMessage)
                    else -> handleErrorMessage()
                }
            })
        }
    }

    private fun setLoading(isLoading: Boolean) {
        progressHelper.setLoading(isLoading)
    }

    /**
     * Success carries Unit, so only the fact of success matters and the parameter is not read.
     */
    private fun navigateToSuccess(it: Unit) {
        startActivity(LottieActivity.createIntent(this, "LOTTIE_VERIFICATION_SUCCESS"))
    }
}
