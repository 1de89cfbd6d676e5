package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.order.payment.presentation.activity.PromoCodeActivity
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Orders and payment, against the server stand-in. */
class OrderTest : ServerTest() {

    private val phone = "081234567890"
    private val unpaid = "ORD-20201104-0003"

    private fun order(id: String) = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == id }

    /** The option [row] of the payment group [group] once the chooser shows it. */
    private fun Activity.option(group: Int, row: Int): PaymentChooserLayoutCustomView = await {
        (findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(group) as? LinearLayout)
            ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(row) as? PaymentChooserLayoutCustomView
    }

    private fun typePin(pin: String) {
        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.findViewById<EditText>(R.id.et_payment_pin)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun payingFromTheBalanceAsksThePinAndLowersTheBalance() {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        assertEquals("Rp 101.500", chooser.awaitText(R.id.tv_order_payment_total))
        chooser.option(0, 0).radioButton.performClick()
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        typePin("111111")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("PIN") } }
        assertEquals("pending", order(unpaid).status)
        typePin("123456")
        assertEquals(HomeActivity::class.java.name, started(chooser).component!!.className)
        assertEquals("success", order(unpaid).status)
        assertEquals(1250000.0 - 101500.0, OrderRoutes.balance(StubServer.user(phone)), 0.0)
    }

    @Test
    fun promoCodeTakesItsDiscountOffAndAWayWithAFeeAddsIt() {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        chooser.option(2, 0).radioButton.performClick() // virtual account, fee 2.500
        assertEquals("Rp 104.000", chooser.awaitText(R.id.tv_order_payment_total))
        chooser.findViewById<TextView>(R.id.tv_promo_code).performClick()
        val request = started(chooser)
        val promo = open<PromoCodeActivity>(request)
        promo.findViewById<EditText>(R.id.et_promo_code).setText("SALAH")
        promo.findViewById<TextView>(R.id.btn_apply_promo).performClick()
        assertEquals("Kode promo tidak berlaku untuk pesanan ini", promo.awaitText(R.id.tv_promo_error))
        promo.findViewById<EditText>(R.id.et_promo_code).setText("HEMAT10")
        promo.findViewById<TextView>(R.id.btn_apply_promo).performClick()
        await { promo.isFinishing.takeIf { it } }
        shadowOf(chooser).receiveResult(request, shadowOf(promo).resultCode, shadowOf(promo).resultIntent)
        assertEquals("Rp 94.000", chooser.awaitText(R.id.tv_order_payment_total))
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        await { order(unpaid).status.takeIf { it == "waiting" } }
        assertEquals(94000.0, order(unpaid).total, 0.0)
    }
}
