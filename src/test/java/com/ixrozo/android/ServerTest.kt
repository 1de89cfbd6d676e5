package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.core.main.user.authorize.interactor.LoginInteractor
import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.common.error.http.NeedOTPError
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import stubs.server.StubServer

/** A test of the app against the server stand-in (stubs/server), started anew for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() = StubServer.start()

    @After
    fun stopServer() = StubServer.stop()

    /** Runs the main looper, in real time so that the server's answers come, until [value] is not null; at most 5 s. */
    fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            shadowMainLooper().idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing came in 5 s" }
            Thread.sleep(20)
        }
    }

    /** The text of [id] once it is shown and not empty. */
    fun Activity.awaitText(id: Int): String = await { findViewById<TextView>(id)?.text?.toString()?.ifEmpty { null } }

    /** The label of the button [id], which an IxrozoButton shows in its own text view. */
    fun Activity.label(id: Int): String = findViewById<IxrozoButton>(id).textView.text.toString()

    /** The intent that [activity] starts next. */
    fun started(activity: Activity): Intent = await { shadowOf(activity).nextStartedActivity }

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> open(intent: Intent): A =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()

    /** Signs in as the login screen does (with the code "sent" by SMS when the server asks for one), keeping session and user. */
    fun signIn(phone: String, password: String) {
        val koin = GlobalContext.get()
        val login = { id: String?, otp: String? -> koin.get<LoginInteractor>().loginWithPassword("password", phone, password, id, otp).blockingFirst() }
        try {
            login(null, null)
        } catch (e: RuntimeException) {
            val id = (e.cause as? NeedOTPError ?: throw e).fields.first { it.name == "phoneVerificationId" }.value
            login(id, StubServer.lastOtp(phone))
        }
        koin.get<UserInteractor>().fetchUser().blockingFirst()
    }
}
