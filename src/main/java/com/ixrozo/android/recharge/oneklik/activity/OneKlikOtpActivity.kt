/*
 * Collects a one-time code from the user and hands it back to the activity that launched this
 * screen. `start` puts an `OtpEntity` into the intent and launches for a result. `onCreate` then
 * starts observing the resend countdown and asks the view model to send a code, using the entity's
 * `requestId`, `credential` and `reference`. When that request succeeds, the input is set up with
 * the target email, and the continue action returns the typed code as the `"ONEKLIK_OTP"` extra
 * with `RESULT_OK`. The callback in `start` reads that extra and passes it to `onSuccessGetOtp`.
 */
package com.ixrozo.android.recharge.oneklik.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.ixrozo.android.R
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError
import com.ixrozo.android.arch.extension.hideLoading
import com.ixrozo.android.arch.extension.showError
import com.ixrozo.android.arch.extension.showLoading
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.base.presentation.bindTextInputAction
import com.ixrozo.android.base.presentation.toTimerCountdownFormat
import com.ixrozo.android.recharge.presentation.OneKlikViewModel
import com.ixrozo.android.recharge.presentation.entity.OtpEntity
import com.ixrozo.android.recharge.util.launchForResult
import com.ixrozo.android.recharge.util.launchReceiverStart
import com.ixrozo.android.recharge.util.setupToolbar
import core.modules.common.ext.hide
import kotlinx.android.synthetic.main.activity_oneklik_otp.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class OneKlikOtpActivity : AppCompatActivity() {

    private val viewModel: OneKlikViewModel by viewModel()

    companion object {
        // `onSuccessGetOtp` runs only when the result is `RESULT_OK`, has data and carries a
        // non-null `"ONEKLIK_OTP"` extra; on back or cancel nothing is invoked.
        fun start(activity: Activity, entity: OtpEntity, onSuccessGetOtp: (String) -> Unit) {
            val intent = Intent(activity, OneKlikOtpActivity::class.java)
            // Both `setupOtpInput` and `requestOtp` read this key with `!!`, so launching the
            // activity without the extra crashes on the first request.
            intent.putExtra("OTP_ENTITY", entity)
            activity.launchForResult(intent, 20000) {
                onResult { _, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        data.getStringExtra("ONEKLIK_OTP")
                            ?.let(onSuccessGetOtp)
                    }
                }
            }
        }
    }

    /**
     * The throwable is not used here. Retry clears the error view before requesting a new code, so
     * a second failure shows a fresh error.
     */
    private fun onFailedRequestOtp(throwable: Throwable) {
        findViewById<ConstraintLayout>(R.id.layout_content)?.showError {
            retry {
                findViewById<ConstraintLayout>(R.id.layout_content)?.hideError()
                requestOtp()
            }
        }
    }

    /**
     * `true` covers `layout_content` with the loading layout and `false` removes it, following the
     * `isInProgress` flag of each `Loading` emission.
     */
    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ConstraintLayout>(R.id.layout_content)?.showLoading(R.layout.layout_loading_default_detail)
        } else {
            findViewById<ConstraintLayout>(R.id.layout_content)?.hideLoading()
        }
    }

    /**
     * Runs on every successful request, including resends. The continue button is hidden first,
     * and its enabling condition and action are handed to `bindTextInputAction`.
     */
    private fun setupOtpInput() {
        val data = intent.getParcelableExtra<OtpEntity>("OTP_ENTITY")!!
        btn_continue?.hide()
        tv_otp_sent.text = "${getString(R.string.label_email_sent_to)} ${data.email}"
        // The condition accepts any non-empty text, so a single character such as "1" is enough;
        // the code's length and format are not checked.
        bindTextInputAction(et_otp.editText, btn_continue, { et_otp.text.length > 0 }, {
            returnOtpResult(et_otp.text)
        })
    }

    private fun requestOtp() {
        val data = intent.getParcelableExtra<OtpEntity>("OTP_ENTITY")!!
        // Each call adds a new observer owned by this activity, so every resend tap attaches one
        // more.
        viewModel.requestOtp(data.requestId, data.credential, data.reference).observe(this, Observer {
            when (it) {
                is Resource.Loading    -> showLoading(it.isInProgress)
                is Resource.Success    -> setupOtpInput()
                is Resource.Failure    -> handleError(it.throwable, ::onFailedRequestOtp)
            }
        })
    }

    /**
     * A non-null countdown value disables the resend text and appends the formatted remaining time
     * in parentheses. Null re-enables it and makes a tap request a new code.
     */
    private fun setupResendTimer() {
        btn_continue?.text = getString(R.string.button_continue)
        viewModel.getResendCountdown().observe(this, Observer {
            tv_resend_otp.run {
                if (it != null) {
                    isEnabled = false
                    text = "${getString(R.string.button_resend_otp)} (${it.toTimerCountdownFormat()})"
                } else {
                    isEnabled = true
                    text = getString(R.string.button_resend_otp)
                    setOnClickListener { requestOtp() }
                }
            }
        })
    }

    /**
     * The extra key must match the one read in `start`. Finishing right after `setResult` delivers
     * the code to the caller.
     */
    private fun returnOtpResult(otp: String) {
        val intent = Intent()
        intent.putExtra("ONEKLIK_OTP", otp)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result this activity receives is passed on to `launchReceiverStart` after the
        // superclass handles it.
        launchReceiverStart(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oneklik_otp)
        setupToolbar()
        // The countdown observer is attached before the first request is made.
        setupResendTimer()
        requestOtp()
    }

    /**
     * Home acts as back, which finishes without `setResult`, so the caller receives
     * `RESULT_CANCELED` and no code.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
