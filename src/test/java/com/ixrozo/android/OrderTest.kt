/*
 * Covers the order screens under Robolectric: the home order and wallet tabs, order detail and
 * billing, the home-screen widget, bank transfer instructions, an unknown order, paying from the
 * balance with a PIN, and promo codes. Each test signs in, opens activities by intent or by
 * following what the previous screen started, and then checks on-screen texts against the order
 * and balance that OrderRoutes holds. Small helpers pick a payment option by group and row, type a
 * PIN into the latest dialog, and wait for a list to reach an exact row count. Balance payments
 * change the server's state, which later steps of the same test rely on.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.appwidget.OrderWidget
import com.ixrozo.android.appwidget.remoteview.OrderRemoteViewsService
import com.ixrozo.android.order.billing.presentation.activity.BillingDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentInstructionActivity
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailFromListActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.order.payment.presentation.activity.PromoCodeActivity
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import com.ixrozo.android.order.success.PaymentSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.OrderRoutes
import stubs.server.StubServer

/** Orders and payment, against the server stand-in. */
class OrderTest : ServerTest() {

    /**
     * The signed-in account, also used to look up its server-side orders and balance.
     */
    private val phone = "081234567890"
    /**
     * The order the payment tests start from, unpaid with a total of Rp 101.500.
     */
    private val unpaid = "ORD-20201104-0003"

    /**
     * Reads the order straight from OrderRoutes rather than from any screen; first throws if the
     * id is not among the user's orders.
     */
    private fun order(id: String) = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == id }

    /** The option [row] of the payment group [group] once the chooser shows it. */
    private fun Activity.option(group: Int, row: Int): PaymentChooserLayoutCustomView = await {
        (findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(group) as? LinearLayout)
            ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(row) as? PaymentChooserLayoutCustomView
    }

    /**
     * Waits for the newest AlertDialog, types the PIN into its et_payment_pin and confirms with
     * the positive button.
     */
    private fun typePin(pin: String) {
        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.findViewById<EditText>(R.id.et_payment_pin)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The rows' texts of the list [id] once it has [rows] rows. */
    private fun Activity.rows(id: Int, rows: Int): List<android.view.View> =
        await { findViewById<RecyclerView>(id)?.children?.toList()?.takeIf { it.size == rows } }

    /**
     * Reads the text of a TextView inside a row view.
     */
    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun orderTabListsOrdersAndOpensOneToPayIt() {
        signIn(phone, "rahasia123")
        // Extra HOME_DIRECTORY 1 opens home on its order tab.
        val home = open<HomeActivity>(Intent(app, HomeActivity::class.java).putExtra("HOME_DIRECTORY", 1))
        // The three orders arrive as unpaid, successful and expired, in that order.
        val rows = home.rows(R.id.rv_order_list, 3)
        assertEquals(listOf("Belum Dibayar", "Berhasil", "Kedaluwarsa"), rows.map { it.text(R.id.tv_order_status) })
        // Tapping the unpaid row opens it from the list.
        rows[0].performClick()
        val detail = open<OrderDetailFromListActivity>(started(home))
        // Meta row 0 holds the order id and row 1 its time.
        val meta = detail.rows(R.id.recycler_view_meta_header, 5)
        assertEquals(unpaid to "04 Nov 2020 09:15", meta[0].text(R.id.tv_meta_info) to meta[1].text(R.id.tv_meta_info)) // WIB
        assertEquals("Rp 101.500", detail.awaitText(R.id.text_view_total_payment))
        detail.findViewById<TextView>(R.id.text_invoice_detail).performClick()
        val bill = open<BillingDetailActivity>(started(detail))
        // Row 1 of the billing meta holds the customer's name.
        assertEquals("SUKARNI", bill.rows(R.id.recycler_view_meta_detail, 3)[1].text(R.id.tv_meta_info))
        // The pay button hands the order to the payment chooser.
        detail.findViewById<TextView>(R.id.btn_order_pay).performClick()
        assertEquals(OrderPaymentChooserActivity::class.java.name, started(detail).component!!.className)
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun walletTabShowsTheBalanceAndThisMonthsPayments() {
        signIn(phone, "rahasia123")
        // Each call opens a fresh home and selects tab 1, the wallet, so a second call shows the
        // state after payment.
        val wallet = {
            open<HomeActivity>(Intent(app, HomeActivity::class.java).putExtra("HOME_DIRECTORY", 1)).apply { findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select() }
        }
        val before = wallet() // no payment yet this month
        // The wait lasts until the content starts with "Saldo"; only the part before the first
        // blank line is compared.
        assertEquals("Saldo Rp 1.250.000\nBulan ini masuk Rp 0, keluar Rp 0",
            await { before.findViewById<TextView>(R.id.tv_tab_content).text.toString().takeIf { it.startsWith("Saldo") } }.substringBefore("\n\n"))
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        // Group 0 is the balance.
        chooser.option(0, 0).radioButton.performClick()
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        typePin("123456")
        assertEquals(PaymentSuccessActivity::class.java.name, started(chooser).component!!.className)
        // 1.250.000 less 101.500 leaves 1.148.500, and that payment is this month's only outgoing
        // amount.
        val home = wallet()
        val row = home.rows(R.id.rv_order_list, 1)[0]
        assertEquals("-Rp 101.500", row.text(R.id.tv_order_amount))
        assertEquals("Saldo Rp 1.148.500\nBulan ini masuk Rp 0, keluar Rp 101.500", home.findViewById<TextView>(R.id.tv_tab_content).text.toString())
    }

    @Test
    fun orderWidgetListsTheLatestOrdersAndOpensOne() {
        signIn(phone, "rahasia123")
        // The service is created, and the await lasts until its orderItems are non-null.
        val service = Robolectric.buildService(OrderRemoteViewsService::class.java).create().get()
        await { OrderRemoteViewsService.orderItems }
        // onDataSetChanged makes the factory load its rows, here the user's 3 orders.
        val factory = service.onGetViewFactory(Intent()).apply { onDataSetChanged() }
        assertEquals(3, factory.count)
        // Applying the RemoteViews inflates the row into a plain parent so that its views can be
        // read.
        val row = factory.getViewAt(0).apply(app, LinearLayout(app))
        assertEquals(unpaid, row.findViewById<TextView>(R.id.tv_widget_order_id).text.toString())
        // The order added through OrderRoutes shows up at index 0 after the refresh, so the newest
        // order comes first.
        val added = OrderRoutes.addOrder(StubServer.user(phone), "Top Up Saldo", "TOPUP", phone, emptyList(), 50_000.0)
        factory.onDataSetChanged() // the widget refreshed: the server's list as it is now
        assertEquals(4 to added.id, factory.count to factory.getViewAt(0).apply(app, LinearLayout(app)).findViewById<TextView>(R.id.tv_widget_order_id).text.toString())
        // The widget's click broadcast starts the order detail from the list, carrying the tapped
        // order's id as ORDER_ID.
        OrderWidget().onReceive(app, Intent(OrderWidget.orderListClickAction).putExtra(OrderWidget.orderIdExtra, unpaid))
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailFromListActivity::class.java.name, detail.component!!.className)
        assertEquals(unpaid, detail.getStringExtra("ORDER_ID"))
    }

    @Test
    fun aWaitingTransferShowsHowToPay() {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        chooser.option(1, 0).radioButton.performClick() // bank transfer
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        val confirm = open<BankTransferPaymentConfirmDetailActivity>(started(chooser))
        // Waiting for both order item rows makes sure the order has loaded.
        await { confirm.findViewById<RecyclerView>(R.id.rv_order_items)?.takeIf { it.childCount == 2 } }
        // The total is split for display: 101.500 plus 211 is 101.711, shown as "101." and "711".
        assertEquals("101." to "711", confirm.awaitText(R.id.tv_price_first) to confirm.awaitText(R.id.tv_price_last)) // the unique code 211
        // The first entry of the bottom menu opens the transfer instructions.
        confirm.findViewById<LinearLayout>(R.id.bottom_menu).getChildAt(0).performClick()
        val howTo = open<BankTransferPaymentInstructionActivity>(started(confirm))
        assertEquals("Transfer Bank BCA", howTo.awaitText(R.id.tv_bank_name))
        assertEquals(true, howTo.rows(R.id.rv_instruction, 1)[0].text(R.id.tv_instruction_steps).startsWith("1. Buka aplikasi bank"))
    }

    @Test
    fun anUnknownOrderShowsTheErrorWithRetry() {
        signIn(phone, "rahasia123")
        // An order id the server does not know leads to the error state and its retry button.
        val detail = open<OrderDetailActivity>(OrderDetailActivity.newIntent(app, "ORD-TIDAK-ADA"))
        await { detail.findViewById<TextView>(R.id.btn_state_retry)?.takeIf { it.isShown } }
    }

    @Test
    fun payingFromTheBalanceAsksThePinAndLowersTheBalance() {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        // With no way chosen yet, the total is the order's own 101.500.
        assertEquals("Rp 101.500", chooser.awaitText(R.id.tv_order_payment_total))
        chooser.option(0, 0).radioButton.performClick()
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        // A wrong PIN shows a toast mentioning PIN and leaves the order pending.
        typePin("111111")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("PIN") } }
        assertEquals("pending", order(unpaid).status)
        // The right PIN pays the order and opens the success screen.
        typePin("123456")
        val success = open<PaymentSuccessActivity>(started(chooser))
        assertEquals("success", order(unpaid).status)
        // The balance is 1.250.000 less the 101.500 paid.
        assertEquals(1250000.0 - 101500.0, OrderRoutes.balance(StubServer.user(phone)), 0.0)
        val detail = open<OrderDetailFromListActivity>(OrderDetailFromListActivity.newIntent(app, unpaid))
        // Meta row 2 holds the status.
        assertEquals("Berhasil", detail.rows(R.id.recycler_view_meta_header, 5)[2].text(R.id.tv_meta_info))
        // the balance has no account number: the way to pay alone
        assertEquals(listOf("Saldo Ixrozo"), detail.findViewById<RecyclerView>(R.id.order_meta_reference).children.map { it.text(R.id.tv_meta_info) }.toList())
        // Back from the success screen goes to home.
        success.onBackPressed()
        assertEquals(HomeActivity::class.java.name, started(success).component!!.className)
    }

    @Test
    fun promoCodeTakesItsDiscountOffAndAWayWithAFeeAddsIt() {
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        chooser.option(2, 0).radioButton.performClick() // virtual account, fee 2.500
        assertEquals("Rp 104.000", chooser.awaitText(R.id.tv_order_payment_total))
        // The promo screen is opened for a result, so the started intent is kept in order to
        // deliver that result later.
        chooser.findViewById<TextView>(R.id.tv_promo_code).performClick()
        val request = started(chooser)
        val promo = open<PromoCodeActivity>(request)
        promo.findViewById<EditText>(R.id.et_promo_code).setText("SALAH")
        promo.findViewById<TextView>(R.id.btn_apply_promo).performClick()
        // A wrong code shows the error, and the promo screen stays open.
        assertEquals("Kode promo tidak berlaku untuk pesanan ini", promo.awaitText(R.id.tv_promo_error))
        // HEMAT10 is accepted and the promo screen finishes.
        promo.findViewById<EditText>(R.id.et_promo_code).setText("HEMAT10")
        promo.findViewById<TextView>(R.id.btn_apply_promo).performClick()
        await { promo.isFinishing.takeIf { it } }
        // The promo result is delivered by hand, after which the total drops from 104.000 to
        // 94.000, a discount of 10.000.
        shadowOf(chooser).receiveResult(request, shadowOf(promo).resultCode, shadowOf(promo).resultIntent)
        assertEquals("Rp 94.000", chooser.awaitText(R.id.tv_order_payment_total))
        // A virtual account payment moves the order to "waiting" with the discounted total stored
        // on the server.
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        await { order(unpaid).status.takeIf { it == "waiting" } }
        assertEquals(94000.0, order(unpaid).total, 0.0)
    }
}
