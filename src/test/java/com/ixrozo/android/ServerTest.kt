package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.main.user.authorize.interactor.LoginInteractor
import app.core.main.user.profile.UserInteractor
import com.ixrozo.android.base.presentation.IxrozoButton
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.common.error.http.NeedOTPError
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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

    /** Pays on the payment chooser [chooser] with its first way, the balance, and the PIN; the screen it goes on to. */
    fun payFromBalance(chooser: Activity): Intent {
        await {
            (chooser.findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(0) as? LinearLayout)
                ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(0) as? PaymentChooserLayoutCustomView
        }.radioButton.performClick()
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        val pin = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        pin.findViewById<EditText>(R.id.et_payment_pin)!!.setText("123456")
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return started(chooser)
    }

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
