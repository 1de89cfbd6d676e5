/*
 * Tests account settings, sign-up, password reset, PIN, e-mail, devices and push-approved logins
 * through Robolectric screens. Where a step is only a server call, it goes through the APIs taken
 * from Koin with blockingFirst. tap and type act on views by id in the window; verifiedPhone gets
 * a verification id straight from AgentAPI for screens that need one. step drives the one-field
 * fragment flows and stores the last view in shown, so the next call waits for a new fragment
 * unless again says the same step is retried after an error. Results between screens are handed
 * back by hand with receiveResult, or through ActivityLauncher for the PIN.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.base.LottieActivity
import com.ixrozo.android.devicemanagement.presentation.activity.SessionManagementActivity
import com.ixrozo.android.user.account.activity.ChangePasswordAccountActivity
import com.ixrozo.android.user.account.activity.ChangeProfileEmailActivity
import com.ixrozo.android.user.account.activity.ChangeProfileNameActivity
import com.ixrozo.android.user.account.activity.PasswordActivity
import com.ixrozo.android.user.account.activity.SettingAccountActivity
import com.ixrozo.android.user.account.activity.VerifyEmailActivity
import com.ixrozo.android.user.account.activity.VerifyPasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.RegisterActivity
import com.ixrozo.android.user.authorize.presentation.activity.RegisterPrivacyAndTermsActivity
import com.ixrozo.android.user.authorize.presentation.activity.SuccessRegisterActivity
import com.ixrozo.android.user.authorize.presentation.activity.ResetPasswordActivity
import com.ixrozo.android.user.authorize.presentation.activity.SuccessResetPasswordActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.google.firebase.messaging.RemoteMessage
import com.ixrozo.android.base.thirdparty.IxrozoFirebaseMessagingService
import com.ixrozo.android.user.authorize.presentation.activity.LoginOtpParserActivity
import com.ixrozo.design.atom.input.BigInputCustomView
import android.widget.TextView
import com.ixrozo.android.user.account.activity.ChangePinVerifySuccessActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import com.ixrozo.android.pin.activity.ChangeUserPinActivity
import com.ixrozo.android.pin.activity.PinVerificationActivity
import com.ixrozo.android.recharge.util.ActivityLauncher
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.order.api.OrderApi
import com.ixrozo.data.user.api.UserApi
import shared.data.entity.order.model.pay.PayOrderBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Account, sign-up, PIN and devices, against the server stand-in. */
class UserTest : ServerTest() {

    /**
     * The signed-in agent's phone number used by most tests.
     */
    private val agent = "081234567890"

    /**
     * Searches the whole window, so views inside fragments are found as well.
     */
    private fun Activity.tap(id: Int) = window.decorView.findViewById<View>(id).performClick()

    /** Types [text] into the shown field [id] (a BigInputCustomView's field when [id] is its id). */
    private fun Activity.type(id: Int, text: String) {
        // Waits until the view is shown; for a BigInputCustomView the text goes into its inner
        // et_big_input.
        val view = await { window.decorView.findViewById<View>(id)?.takeIf { it.isShown } }
        (view as? EditText ?: view.findViewById(R.id.et_big_input)).setText(text)
    }

    /** A phone verification of [type] for [phone], its code typed as the OTP screen does. */
    private fun verifiedPhone(phone: String, type: String): String {
        val api = GlobalContext.get().get<AgentAPI>()
        // Creates a verification, then confirms it with the last code the server sent to that
        // phone. The id is passed twice, and the confirmed verification's id is returned for the
        // change screens' intents.
        val id = api.createPhoneVerification(phone, type).blockingFirst().body()!!.id
        return api.verifyPhone(StubServer.lastOtp(phone)!!, type, id, id).blockingFirst().body()!!.id
    }

    @Test
    fun pinVerificationReturnsItsIdAndRefusesAWrongPin() {
        signIn(agent, "rahasia123")
        var result: Pair<String, String>? = null
        // A bare Activity is the caller, so only the PIN screen and its callback are tested.
        val payer = Robolectric.buildActivity(Activity::class.java).setup().get()
        PinVerificationActivity.startForPinVerification(payer) { id, pin -> result = id to pin }
        val request = started(payer)
        val screen = open<PinVerificationActivity>(request)
        screen.type(R.id.inputPin, "111111")
        screen.tap(R.id.btn_pin_submit)
        // A wrong PIN shows a snackbar and leaves the screen open.
        assertEquals("PIN salah", screen.awaitText(R.id.snackbar_text))
        assertFalse(screen.isFinishing)
        screen.type(R.id.inputPin, "123456")
        screen.tap(R.id.btn_pin_submit)
        await { screen.isFinishing.takeIf { it } }
        // The result is handed to ActivityLauncher as the caller would; the assertion below proves
        // this reaches the callback given above.
        ActivityLauncher.handleActivityResult(5000, shadowOf(screen).resultCode, shadowOf(screen).resultIntent) // as the paying screen hands it on
        assertEquals("123456", result?.second)
    }

    @Test
    fun changedPinIsTheOneThatVerifies() {
        signIn(agent, "rahasia123")
        val screen = open<ChangeUserPinActivity>(ChangeUserPinActivity.createIntent(app, verifiedPhone(agent, "change_pin")))
        fun step(pin: String): View {
            // Runs pending main-thread work so the latest fragment transaction is committed before
            // fragments.last() is read.
            shadowMainLooper().idle()
            val view = screen.supportFragmentManager.fragments.last().requireView()
            view.findViewById<EditText>(R.id.et_big_input).setText(pin)
            view.findViewById<View>(R.id.btn_change_pin).performClick()
            return view
        }
        step("654321")
        // The second entry differs from the first, so the confirmation step must show the mismatch
        // error.
        assertEquals(app.getString(R.string.error_pin_not_match), step("654320").findViewById<TextView>(R.id.tv_big_input_error).text)
        step("654321")
        assertEquals(ChangePinVerifySuccessActivity::class.java.name, started(screen).component!!.className)
        val api = GlobalContext.get().get<UserApi>()
        // blockingFirst throws on an error reply, so the old PIN's refusal shows up as a failed
        // runCatching.
        assertTrue(runCatching { api.verifyPin("123456").blockingFirst() }.isFailure)
        assertTrue(api.verifyPin("654321").blockingFirst().isSuccessful)
        val pay = { pin: String -> GlobalContext.get().get<OrderApi>().payOrder("ORD-20201104-0003", PayOrderBody("balance", "WALLET", pin = pin)).blockingFirst() }
        assertTrue(runCatching { pay("123456") }.isFailure)
        // The new PIN also authorizes a real payment, and the old one no longer does.
        assertTrue(pay("654321").isSuccessful)
    }

    /**
     * The view of the last step sent. A fresh test instance starts it as null.
     */
    private var shown: View? = null

    /** Types [text] into the one-field step on top of [screen] (the one shown before [again]) and sends it; the step's view. */
    private fun step(screen: AppCompatActivity, text: String, again: Boolean = false): View {
        val view = await {
            // Takes the topmost resumed fragment that has a submit button and is not the step just
            // sent, unless again allows the same step after its error.
            screen.supportFragmentManager.fragments.lastOrNull { it.isResumed }?.view
                ?.takeIf { it.findViewById<View>(R.id.btn_account_submit) != null && (again || it !== shown) }
        }
        shown = view
        view.findViewById<EditText>(R.id.et_big_input).setText(text)
        view.findViewById<View>(R.id.btn_account_submit).performClick()
        return view
    }

    /**
     * Waits until the step's error text is non-empty and returns it.
     */
    private fun View.error() = await { findViewById<TextView>(R.id.tv_big_input_error).text.toString().ifEmpty { null } }

    @Test
    fun newAgentRegistersAndIsSignedIn() {
        val phone = "081355500011"
        val register = open<RegisterActivity>(RegisterActivity.createIntent(app, true))
        // A number already registered is refused on the phone step, so the next call retries that
        // same step with again.
        assertEquals("Nomor HP sudah terdaftar", step(register, agent).error())
        step(register, phone, again = true)
        // The code is awaited until the server has sent one to the new number.
        step(register, await { StubServer.lastOtp(phone) })
        step(register, "Sari Dewi")
        step(register, "")
        // A password without digits is refused, and the same step is then retried.
        assertEquals("Kata sandi minimal 8 karakter, berisi huruf dan angka", step(register, "warung").error())
        step(register, "warung2020", again = true)
        step(register, "")
        val terms = open<RegisterPrivacyAndTermsActivity>(started(register))
        // Waits until the terms page has loaded its content before accepting.
        await { shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL }
        terms.tap(R.id.submitButton)
        val success = open<SuccessRegisterActivity>(started(terms))
        success.tap(R.id.btn_status_action)
        started(success)
        // After the success screen's action, the stored user must be the new agent.
        assertEquals("Sari Dewi" to phone, GlobalContext.get().get<UserPreferenceDataRepository>().user!!.let { it.name to it.phone })
    }

    @Test
    fun nameChangesOnlyAfterThePasswordCheck() {
        signIn(agent, "rahasia123")
        val settings = open<SettingAccountActivity>(SettingAccountActivity.createIntent(app))
        val list = settings.findViewById<RecyclerView>(R.id.recycler_view_edit_profile)
        // Waits until all five settings entries are bound, then taps the first one, which leads
        // through the password check to the name screen.
        await { list.getChildAt(0)?.takeIf { list.adapter?.itemCount == 5 } }!!.performClick()
        val request = started(settings)
        val password = open<PasswordActivity>(request)
        assertEquals("Kata sandi salah", step(password, "salah123").error())
        step(password, "rahasia123", again = true)
        await { password.isFinishing.takeIf { it } }
        // The password screen's result goes back to settings, which then starts the name screen.
        shadowOf(settings).receiveResult(request, shadowOf(password).resultCode, shadowOf(password).resultIntent)
        val name = open<ChangeProfileNameActivity>(started(settings))
        // "Bu" has 2 letters, below the minimum of 3.
        assertEquals("Nama minimal 3 huruf", step(name, "Bu").error())
        step(name, "Budi Santoso Putra", again = true)
        await { name.isFinishing.takeIf { it } }
        assertEquals("Budi Santoso Putra", GlobalContext.get().get<UserPreferenceDataRepository>().user!!.name)
    }

    @Test
    fun changedPasswordIsTheOneThatSignsIn() {
        signIn(agent, "rahasia123")
        val change = open<ChangePasswordAccountActivity>(ChangePasswordAccountActivity.createIntent(app, verifiedPhone(agent, "change_password")))
        fun submit(screen: Activity, text: String) {
            screen.findViewById<BigInputCustomView>(R.id.input_password).setText(text)
            screen.tap(R.id.button_submit)
        }
        submit(change, "pendek")
        // The error is read from the window, since this screen has no fragment steps.
        assertEquals("Kata sandi minimal 8 karakter, berisi huruf dan angka", change.window.decorView.error())
        submit(change, "baru12345")
        val request = started(change)
        val confirm = open<VerifyPasswordActivity>(request)
        submit(confirm, "baru12345")
        await { confirm.isFinishing.takeIf { it } }
        shadowOf(change).receiveResult(request, shadowOf(confirm).resultCode, shadowOf(confirm).resultIntent)
        val success = open<LottieActivity>(started(change))
        success.tap(R.id.actionButton)
        assertEquals(SettingAccountActivity::class.java.name, started(success).component!!.className)
        // The last sign-in uses the new password.
        signIn(agent, "baru12345")
    }

    @Test
    fun emailChangesWithTheCodeSentThere() {
        signIn(agent, "rahasia123")
        val email = "budi@warung.id"
        val change = open<ChangeProfileEmailActivity>(ChangeProfileEmailActivity.createIntent(app))
        step(change, email)
        val verify = open<VerifyEmailActivity>(started(change))
        // The same one-more-modulo-10000 trick produces a code that is always wrong.
        step(verify, "%04d".format((StubServer.lastOtp(email)!!.toInt() + 1) % 10000))
        assertEquals("Kode verifikasi salah", verify.awaitText(R.id.snackbar_text))
        // The step is retried with again, since it is still the same fragment.
        step(verify, StubServer.lastOtp(email)!!, again = true)
        await { verify.isFinishing.takeIf { it } }
        assertEquals(email, GlobalContext.get().get<UserPreferenceDataRepository>().user!!.email)
    }

    @Test
    fun devicesAreSignedOutOneThenAllOthers() {
        signIn(agent, "rahasia123")
        val devices = open<SessionManagementActivity>(SessionManagementActivity.createIntent(app))
        val list = devices.findViewById<LinearLayout>(R.id.ll_sessions)
        // Waits for three sessions, then signs out the second one listed.
        await { list.children.toList().takeIf { it.size == 3 } }[1].findViewById<View>(R.id.btn_device_sign_out).performClick()
        await { list.children.toList().takeIf { it.size == 2 } }
        devices.tap(R.id.btn_sign_out_others)
        // After signing out the others only this device remains, labeled as such.
        assertEquals("Perangkat ini", await { list.children.toList().singleOrNull() }.findViewById<TextView>(R.id.tv_device_name).text)
    }

    @Test
    fun forgottenPasswordIsResetAndSignsIn() {
        val reset = open<ResetPasswordActivity>(ResetPasswordActivity.createIntent(app, agent))
        // Reset starts by entering the phone, then the code sent to it.
        step(reset, agent)
        step(reset, await { StubServer.lastOtp(agent) })
        assertEquals("Kata sandi minimal 8 karakter, berisi huruf dan angka", step(reset, "lupa").error())
        step(reset, "ingat2020", again = true)
        // A confirmation that differs from the new password is refused, and the step is retried.
        assertEquals(app.getString(R.string.label_password_not_match), step(reset, "ingat2021").error())
        step(reset, "ingat2020", again = true)
        val success = open<SuccessResetPasswordActivity>(started(reset))
        success.tap(R.id.btn_status_action)
        assertEquals(HomeActivity::class.java.name, started(success).component!!.className)
        signIn(agent, "ingat2020")
    }

    @Test
    fun aLoginFromAnotherDeviceIsLetThroughFromItsPushMessageOnce() {
        signIn(agent, "rahasia123")
        // The route returns the push data, including the code the screen must show.
        val push = stubs.server.UserRoutes.loginFromAnotherDevice(agent, "Oppo A5s")
        val service = Robolectric.buildService(IxrozoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("agent@push").setData(push).build())
        // Drains every activity the app started and takes the earliest one.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().first()
        val screen = open<LoginOtpParserActivity>(opened)
        assertEquals("Oppo A5s", screen.awaitText(R.id.text_view_device_name))
        assertEquals(push["otp"], screen.awaitText(R.id.text_view_otp_code))
        screen.findViewById<View>(R.id.button_confirm_login_otp_parse).performClick()
        // Confirming sends the user to a MAIN intent.
        assertEquals(Intent.ACTION_MAIN, started(screen).action)
        assertTrue(screen.isFinishing) // its countdown stops and back does not return to it
        assertEquals("Oppo A5s", stubs.server.UserRoutes.deviceNames(agent).first())
        // Opening the same push again and confirming must fail, because the request was already
        // used.
        val again = open<LoginOtpParserActivity>(opened)
        again.findViewById<View>(R.id.button_confirm_login_otp_parse).performClick()
        // The snackbar id comes from Material's R, which is awaited until the snackbar appears.
        assertEquals("Permintaan masuk tidak ditemukan atau sudah kedaluwarsa",
            await { again.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() })
    }
}
