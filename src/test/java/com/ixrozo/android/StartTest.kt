/*
 * Follows the app from launch to home. It covers cold starts through SplashActivity, login by
 * phone, password and OTP steps, blocked and dormant agents, home's bottom bar with its coach
 * marks, and an OTP step kept across recreation. login drives the phone step, and the password
 * step when a password is given; coldStart opens splash and returns the class of the activity it
 * started. Tests judge the outcome by that class name or by text they wait for on screen.
 */
package com.ixrozo.android

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.ixrozo.data.order.api.OrderApi
import org.koin.core.context.GlobalContext
import shared.data.entity.order.model.pay.PayOrderBody
import com.ixrozo.android.agent.activity.DormantDetailActivity
import com.ixrozo.android.form.appeal.activity.AppealFormBlockedActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import com.ixrozo.android.user.authorize.presentation.activity.LoginActivity
import core.modules.data.user.cache.UserPrefCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** From the launcher to home: splash, the login steps, home's bottom bar. */
class StartTest : ServerTest() {

    /** The login screen after the phone step and, given a [password], the password step. */
    private fun login(phone: String, password: String?): LoginActivity {
        val login = open<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.btn_phone_next).performClick()
        // With no password the helper stops after the phone step; this is used for numbers refused
        // at that step.
        if (password == null) return login
        // The password field exists only once the phone step has passed, so it is awaited.
        await { login.findViewById<EditText>(R.id.et_password) }.setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    /**
     * Gives the class name splash started, or null when the started intent has no component.
     */
    private fun coldStart(): String? = started(open(Intent(app, SplashActivity::class.java))).component?.className

    @Test
    fun coldStartWithoutLiveSessionOpensLogin() {
        assertEquals(LoginActivity::class.java.name, coldStart())
        // A token written straight into the preferences, without signing in, must still lead to
        // login.
        UserPrefCache(app).authToken = "sesi-lama"
        assertEquals(LoginActivity::class.java.name, coldStart())
    }

    @Test
    fun coldStartWithSessionOpensHome() {
        signIn("081234567890", "rahasia123")
        assertEquals(HomeActivity::class.java.name, coldStart())
    }

    @Test
    fun agentLogsInToHomeWithNameAndBalance() {
        // A successful login starts home directly.
        val home = open<HomeActivity>(started(login("081234567890", "rahasia123")))
        assertEquals("Halo, Budi Santoso\nSaldo Anda: Rp 1.250.000", home.awaitText(R.id.tv_tab_content))
    }

    @Test
    fun refusedLoginShowsWhyOnPhoneStep() {
        assertEquals(app.getString(R.string.error_phone_not_registered), login("081200000000", null).awaitText(R.id.tv_phone_error))
        // A wrong password is reported back on the phone step's error field, not on a password
        // field.
        assertEquals("Nomor HP atau kata sandi salah", login("081234567890", "salah").awaitText(R.id.tv_phone_error))
    }

    @Test
    fun otpUserNeedsTheRightCode() {
        val login = login("081298765432", "melati456")
        val otp = await { login.findViewById<EditText>(R.id.et_otp) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the login's loading is gone: the code can be typed
        val code = StubServer.lastOtp("081298765432")!!
        // A wrong code is made by adding one modulo 10000 and padding to four digits: "0420"
        // becomes "0421" and "9999" becomes "0000", so it always differs and keeps its length.
        otp.setText("%04d".format((code.toInt() + 1) % 10000))
        login.findViewById<View>(R.id.btn_verify).performClick()
        assertEquals("Kode OTP salah", login.awaitText(R.id.tv_otp_error))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        otp.setText(code)
        login.findViewById<View>(R.id.btn_verify).performClick()
        val home = open<HomeActivity>(started(login))
        // this agent is dormant: home's coach marks run from the inbox to the target, whose dismissal opens its detail
        val marks = generateSequence { home.findViewById<View>(R.id.cl_home).findViewWithTag<ViewGroup>("tutorial_overlay") }
            .map { (it.getChildAt(0) as TextView).text.toString().also { _ -> it.performClick() } }.toList()
        assertEquals(listOf(R.string.tutorial_inbox, R.string.tutorial_balance, R.string.tutorial_tap_kredit, R.string.tutorial_kredit,
            R.string.tutorial_shop, R.string.tutorial_target).map(app::getString), marks)
        // Dismissing the last mark must start the dormant detail screen.
        assertEquals(DormantDetailActivity::class.java.name, started(home).component?.className)
    }

    @Test
    fun blockedUserGetsAppealNotice() {
        assertEquals(AppealFormBlockedActivity::class.java.name, started(login("081311223344", "kopi789")).component?.className)
    }

    @Test
    fun bottomBarSwitchesTabs() {
        signIn("081234567890", "rahasia123")
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        home.findViewById<View>(R.id.nav_order).performClick()
        assertEquals("Pesanan", home.awaitText(R.id.tv_tab_title))
        home.findViewById<View>(R.id.nav_account).performClick()
        assertEquals("Akun", home.awaitText(R.id.tv_tab_title))
        // paid meanwhile: home shown again has the balance as it is now, and its coach mark still once
        GlobalContext.get().get<OrderApi>().payOrder("ORD-20201104-0003", PayOrderBody("balance", "WALLET", pin = "123456")).blockingFirst()
        home.findViewById<View>(R.id.nav_home).performClick()
        assertEquals("Halo, Budi Santoso\nSaldo Anda: Rp 1.148.500",
            await { home.findViewById<TextView>(R.id.tv_tab_content)?.text?.toString()?.takeIf { it.endsWith("148.500") } })
        // the agent tab asks for the level's coach mark, also once
        listOf(R.id.nav_agent to "Agen", R.id.nav_home to "Beranda", R.id.nav_agent to "Agen").forEach { (tab, title) ->
            home.findViewById<View>(tab).performClick()
            assertEquals(title, home.awaitText(R.id.tv_tab_title))
        }
        // Counts the overlays still attached to home: exactly one of each of these two marks, in
        // this order, after all the tab switches.
        assertEquals(listOf(R.string.tutorial_selfhelp, R.string.tutorial_level).map(app::getString), home.findViewById<ViewGroup>(R.id.cl_home)
            .children.filter { it.tag == "tutorial_overlay" }.map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }.toList())
    }

    @Test
    fun theCodeStepOutlastsTheScreenBeingMadeAgain() {
        // Built with a controller rather than open, so the same activity can later be recreated.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        screen.get().findViewById<EditText>(R.id.et_phone).setText("081298765432")
        screen.get().findViewById<View>(R.id.btn_phone_next).performClick()
        await { screen.get().findViewById<EditText>(R.id.et_password) }.setText("melati456")
        screen.get().findViewById<View>(R.id.btn_login).performClick()
        val otp = await { screen.get().findViewById<EditText>(R.id.et_otp) }
        val code = StubServer.lastOtp("081298765432")!!
        otp.setText(code)
        val login = screen.recreate().get() // turned: the same step, with the code typed, and no second copy of it
        val typed = await { login.findViewById<EditText>(R.id.et_otp) }.text.toString()
        // Comparing both values as one Pair puts the code and the back stack count together in a
        // single failure message.
        assertEquals(code to 2, typed to login.supportFragmentManager.backStackEntryCount)
    }
}
