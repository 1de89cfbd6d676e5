package com.ixrozo.android

import android.widget.EditText
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.topup.presentation.TopUpSaldoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Cards and transfers: the wallet top-up, against the server stand-in. */
class CardsTest : ServerTest() {

    private val phone = "081234567890"

    @Test
    fun topUpRefusesAnAmountOutOfBoundsAndMakesAnOrderToPay() {
        signIn(phone, "rahasia123")
        val screen = open<TopUpSaldoActivity>(TopUpSaldoActivity.createIntent(app))
        val amount = screen.findViewById<EditText>(R.id.et_top_up_amount)
        amount.setText("5000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("Nominal") } }
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(screen).nextStartedActivity)

        amount.setText("50.000")
        screen.findViewById<android.view.View>(R.id.btn_top_up).performClick()
        val chooser = started(screen)
        assertEquals(OrderPaymentChooserActivity::class.java.name, chooser.component!!.className)
        val order = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == chooser.getStringExtra("ORDER_ID") }
        assertEquals("TOPUP" to 50000.0, order.productType to order.amount)
    }
}
