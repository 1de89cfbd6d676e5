/*
 * Shows a device-login approval screen built from the launching intent, which carries an OTP,
 * notification texts, a verification string and a DeviceLogin parcelable that onCreate renders
 * into the layout. Confirming sends the verification string through the auth view model. Every way
 * out (close menu, back, countdown end, the "success_multi_login" broadcast, or a successful
 * confirmation) goes through navigateToNextScreen. The receiver is registered in onResume and
 * unregistered in onPause, while the timer runs from onCreate until onDestroy.
 */
package com.ixrozo.android.user.authorize.presentation.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.shared.common.repository.AgreementRepository
import app.shared.common.time.parseDateTime
import app.shared.main.login.broadcast.receiver.SuccessReceiver
import lib.core.base.navigation.RechargeViewModel
import core.common.feature.account.domain.auth.viewmodel.AuthViewModel
import app.shared.main.user.data.model.device.DeviceLogin
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.displayErrorFailure
import com.ixrozo.android.arch.error.handle
import com.ixrozo.android.arch.data.Resource.Failure
import com.ixrozo.android.arch.data.Resource.Loading
import com.ixrozo.android.arch.data.Resource.Success
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.base.presentation.WarningLayout
import com.ixrozo.android.base.presentation.formatCountdownTimer
import com.ixrozo.android.base.presentation.formatDateTime
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.common.error.http.HttpNotFoundError
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginOtpParserActivity : AppCompatActivity() {

    companion object {

        /**
         * The extra keys here must match the ones onCreate reads; DeviceLogin goes into a Bundle
         * merged by putExtras, so it is read back with getParcelableExtra("DEVICE_LOGIN").
         */
        fun createIntent(
            context: Context,
            otp: Int,
            loginVerification: String,
            notifTitle: String,
            notifText: String,
            deviceLogin: DeviceLogin
        ): Intent =
            Intent(context, LoginOtpParserActivity::class.java).apply {
                val bundle = Bundle().apply {
                    putParcelable("DEVICE_LOGIN", deviceLogin)
                }

                putExtra("DEVICE_OTP", otp)
                putExtra("NOTIF_TITLE", notifTitle)
                putExtra("NOTIF_TEXT", notifText)
                putExtra("LOGIN_VERIFICATION", loginVerification)
                putExtras(bundle)
            }
    }

    private val loginViewModel: AuthViewModel by viewModel()
    private val loadingView: LoadingDialog by lazy { LoadingDialog(this) }
    private val navigator: RechargeViewModel by inject()
    private val otpCountdownSource: AgreementRepository by inject()
    /**
     * Lazy, so the timer is built on its first start in onCreate; its length comes from
     * otpCountdownSource and it ticks every 1000 ms, and reaching zero leaves the screen just as
     * an explicit exit would.
     */
    private val otpTimer: CountDownTimer by lazy {
        object : CountDownTimer(otpCountdownSource.otpCountdownMillis(), 1000) {
            override fun onFinish() {
                navigateToNextScreen()
            }

            override fun onTick(millisUntilFinished: Long) {
                val formatTime = "${
                getString(R.string.label_remaining_otp)
                } ${
                formatCountdownTimer(millisUntilFinished)
                }"

                // Looked up on every tick, so the layout must contain text_view_otp_timer or the
                // tick throws.
                findViewById<TextView>(R.id.text_view_otp_timer).text =
                    formatTime
            }
        }
    }

    /**
     * Lazy so onResume and onPause register and unregister the same instance.
     */
    private val successReceiver: SuccessReceiver by lazy {
        SuccessReceiver {
            navigateToNextScreen()
        }
    }

    // Formatted date followed by the bold part in parentheses
    private fun formatLoginDate(date: DateTime): SpannableStringBuilder {
        // The pair's first part is shown plain and its second part goes in parentheses.
        val loginDate = formatDateTime(date, this)
        val content = SpannableStringBuilder()
        content.append(loginDate.first)

        val timeZone = " (${loginDate.second})"
        content.append(timeZone)

        // The bold span starts at length minus the suffix length, so it covers exactly the suffix:
        // a 10-character date plus " (ABC)" gives length 16 and bolds 10..16, including the
        // leading space.
        content.setSpan(
            StyleSpan(Typeface.BOLD),
            content.length - timeZone.length,
            content.length,
            0
        )

        return content
    }

    /**
     * Finishing after the start means back on the next screen does not return here.
     */
    private fun navigateToNextScreen() {
        navigator.nextScreenIntent(this).let {
            startActivity(it)
        }
        finish()
    }

    /**
     * Each call starts a new observation tied to this activity, so repeated clicks add observers.
     * A Loading state toggles the dialog. A failure passes an HttpNotFoundError's own message to
     * handle, while other errors call handle with no arguments.
     */
    private fun verifyOtp(verification: String) {
        loginViewModel.confirmLoginVerification(
            verification
        ).observe(this@LoginOtpParserActivity, Observer {
            when (it) {
                is Loading -> {
                    loadingView.setLoading(it.isLoading)
                }
                is Success -> {
                    navigateToNextScreen()
                }
                is Failure -> {
                    this@LoginOtpParserActivity.displayErrorFailure(it.error, { e ->
                        if (e is HttpNotFoundError) {
                            this@LoginOtpParserActivity.handle(e.errorMessage)
                        } else
                            this@LoginOtpParserActivity.handle()
                    })
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
        when (item?.itemId) {
            R.id.action_close_page -> {
                navigateToNextScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_login_otp_parser, menu)
        return true
    }

    /**
     * Back does not simply pop this screen; it moves forward like the close action.
     */
    override fun onBackPressed() {
        navigateToNextScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_otp_parser)
        setupToolbar(showBackButton = false)

        findViewById<WarningLayout>(R.id.warningLayoutLoginOtpParse).apply {
            setWarningTitle(intent.getStringExtra("NOTIF_TITLE"))
            setWarningLabel(intent.getStringExtra("NOTIF_TEXT"))
            setBackgroundResource(R.drawable.shape_white_rect)
        }

        // The cast throws if the extra is missing, so callers must launch this screen through
        // createIntent.
        val deviceLogin =
            intent.getParcelableExtra("DEVICE_LOGIN") as DeviceLogin

        findViewById<TextView>(R.id.text_view_device_name).text =
            deviceLogin.deviceName

        findViewById<TextView>(R.id.text_view_device_login_date).text =
            formatLoginDate(parseDateTime(deviceLogin.loginDate))

        findViewById<TextView>(R.id.text_view_device_info).text =
            deviceLogin.deviceInfo

        val location = deviceLogin.geolocation
        findViewById<TextView>(R.id.text_view_device_geo).let {
            // Made visible whatever the location value is.
            it.visibility = View.VISIBLE
            it.text = location
        }

        // Shows 0 when the OTP extra is absent.
        findViewById<TextView>(R.id.text_view_otp_code).text =
            intent.getIntExtra("DEVICE_OTP", 0).toString()

        findViewById<IxrozoButton>(R.id.button_confirm_login_otp_parse).setOnClickListener {
            // The verification string is read from the intent at click time rather than cached.
            val otp: String = intent.getStringExtra("LOGIN_VERIFICATION")
            verifyOtp(otp)
        }

        otpTimer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from navigating after the activity is gone.
        otpTimer.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Must pair with the registration in onResume, so the broadcast is only handled while the
        // screen is in the foreground.
        unregisterReceiver(successReceiver)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(successReceiver, IntentFilter("success_multi_login"))
    }
}
