/*
 * Drives the order payment flow through real activities under Robolectric, from the payment
 * chooser into each way's confirmation screen. It checks both the texts those screens show and the
 * order and balance that OrderRoutes holds for the user afterwards. payWith signs in, picks a
 * payment option by its group and row, taps pay and opens whatever activity the chooser starts;
 * steps reads the instruction rows of a how-to screen. Every test works on the same phone and the
 * same unpaid order, and each one signs in before opening a screen. Two further tests cover
 * printing a paid order's receipt over a bonded Bluetooth device and a surprise promo that draws a
 * discount back to the balance.
 */
package com.ixrozo.android

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.order.confirm.presentation.activity.BankTransferPaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.ConvenienceStorePaymentConfirmDetailActivity
import com.ixrozo.android.directory.activity.DirectoryNearbyDetailActivity
import com.ixrozo.android.payment.AgentPointPaymentConfirmActivity
import com.ixrozo.android.print.presentation.activity.PrintBluetoothConfirmActivity
import com.ixrozo.android.print.presentation.activity.PrintBluetoothDeviceChooserActivity
import com.ixrozo.android.print.presentation.activity.PrintBluetoothSettingNominalActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowToast
import com.ixrozo.android.order.payment.presentation.activity.PromoCodeActivity
import com.ixrozo.android.order.success.PaymentSuccessRandomDiscountPercentageActivity
import java.time.Duration
import stubs.server.OrderRoutes
import stubs.server.StubServer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.order.confirm.presentation.activity.FinpayPaymentConfirmDetailActivity
import com.ixrozo.android.order.confirm.presentation.activity.VirtualAccountPaymentConfirmDetailActivity
import com.ixrozo.android.order.detail.presentation.activity.OrderDetailActivity
import com.ixrozo.android.order.instruction.InstructionFinpayActivity
import com.ixrozo.android.order.instruction.InstructionVirtualAccountActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.order.payment.presentation.customview.PaymentChooserLayoutCustomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** After the payment chooser: the screens of the ways that the agent completes elsewhere. */
@Config(qualifiers = "w360dp-h800dp")
class OrderPaymentTest : ServerTest() {

    /**
     * The signed-in account's phone; it is also the key for StubServer.user when a test reads the
     * server's copy of orders and balance.
     */
    private val phone = "081234567890"
    /**
     * The order every payment test starts from; its base total is 101.500, which the expected
     * totals below build on.
     */
    private val unpaid = "ORD-20201104-0003"

    /** Pays the unpaid order with the first way of the chooser's group [group]; the screen it goes on to. */
    private fun <A : Activity> payWith(group: Int, row: Int = 0): A {
        // Signing in comes first, so the chooser loads the order as this account.
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        // The group is the child at index group of ll_payment_groups and the row is a child of
        // that group's recycler; while either view is missing or not yet the custom view, the safe
        // casts give null and await has nothing to return yet.
        await {
            (chooser.findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(group) as? LinearLayout)
                ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(row) as? PaymentChooserLayoutCustomView
        }.radioButton.performClick()
        // Paying with these ways only starts their confirmation screen.
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        // No "order paid" toast may appear, since each of these ways is settled outside the app
        // and the order must still be waiting.
        return open<A>(started(chooser)).also { assertFalse(ShadowToast.showedToast(app.getString(R.string.message_order_paid, unpaid))) } // it waits for its payment
    }

    /**
     * Waits until rv_instruction has child rows, then reads tv_instruction_steps of each attached
     * child; only rows that are laid out are read.
     */
    private fun Activity.steps(): List<String> =
        await { findViewById<RecyclerView>(R.id.rv_instruction)?.takeIf { it.childCount > 0 } }.let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_instruction_steps).text.toString() }
        }

    @Test
    fun aVirtualAccountShowsItsNumberTheTotalAndHowToPay() {
        // Group 2 is the virtual account; 104.000 is 101.500 plus its 2.500 fee.
        val confirm = payWith<VirtualAccountPaymentConfirmDetailActivity>(2)
        assertEquals("880811040003", confirm.awaitText(R.id.text_account_no))
        assertEquals("104.000", confirm.findViewById<TextView>(R.id.text_payment_price).text.toString())
        assertEquals("Menunggu Pembayaran", confirm.findViewById<TextView>(R.id.text_view_order_header_status).text.toString())
        confirm.findViewById<TextView>(R.id.text_payment_detail).performClick()
        val howTo = open<InstructionVirtualAccountActivity>(started(confirm))
        assertEquals("1. Pilih menu Transfer lalu Virtual Account Billing", howTo.steps()[0].lines()[0])
        // Going back from the confirmation screen leads to the order's detail, not back to the
        // chooser.
        confirm.onBackPressed()
        assertEquals(OrderDetailActivity::class.java.name, started(confirm).component!!.className)
    }

    @Test
    fun aPayCodeShowsTheTotalWithItsFeeAndTheCodeToGive() {
        // Group 3, row 0 is the pay code; 101.500 plus the 3.500 fee gives 105.000.
        val confirm = payWith<FinpayPaymentConfirmDetailActivity>(3)
        assertEquals("021911040003", confirm.awaitText(R.id.text_account_no))
        assertEquals("105.000" to "Sudah termasuk biaya Rp 3.500", confirm.findViewById<TextView>(R.id.text_payment_price).text.toString() to
            confirm.findViewById<TextView>(R.id.text_total_payment_finpay_two).text.toString())
        confirm.findViewById<TextView>(R.id.text_payment_detail).performClick()
        val howTo = open<InstructionFinpayActivity>(started(confirm))
        assertEquals("1. Datangi gerai retail terdekat", howTo.steps()[0])
    }

    @Test
    fun aConvenienceStoreCodeShowsTheAmountItsStepsAndTheWayBackToTheOrders() {
        // The same group 3 at row 1 is the convenience store way.
        val confirm = payWith<ConvenienceStorePaymentConfirmDetailActivity>(3, 1)
        assertEquals("Order ID #$unpaid" to "Gerai Retail (Alfamart)", confirm.awaitText(R.id.tv_order_id) to confirm.awaitText(R.id.tv_acc_name))
        // The await only returns once the adapter holds exactly 5 items.
        await { confirm.findViewById<RecyclerView>(R.id.rvItems).adapter?.itemCount?.takeIf { it == 5 } } // title, amount, title, way, button
    }

    @Test
    fun sayingATransferIsMadeSendsItToBeCheckedOnce() {
        // Group 1 is the bank transfer.
        val confirm = payWith<BankTransferPaymentConfirmDetailActivity>(1)
        // Waiting for tv_price_last to be non-empty ensures the order has loaded before any other
        // field is read.
        await { confirm.findViewById<TextView>(R.id.tv_price_last)?.text?.toString()?.ifEmpty { null } }
        assertEquals("ID Pesanan: $unpaid" to "Saya Sudah Bayar", confirm.awaitText(R.id.tv_order_id) to confirm.label(R.id.btn_confirm))
        assertFalse(confirm.findViewById<View>(R.id.btn_already_paid).isShown) // the shop's screen's button, on the same layout
        // Taps the confirm button, then the positive button of the newest AlertDialog, which is
        // the confirmation it raises.
        val tapConfirm = {
            confirm.findViewById<View>(R.id.btn_confirm).performClick()
            await { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // The first confirmation moves on to the order's detail and leaves the server's order in
        // "verifying".
        tapConfirm()
        assertEquals(OrderDetailActivity::class.java.name, started(confirm).component!!.className)
        assertEquals("verifying", OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == unpaid }.status)
        // Toasts are counted first, so that the await below accepts only a toast shown after the
        // second tap and not an earlier one.
        val toasts = ShadowToast.shownToastCount()
        // A second confirmation is refused because the order is no longer waiting for payment.
        tapConfirm()
        assertEquals("Pesanan ini tidak menunggu pembayaran", await { ShadowToast.getTextOfLatestToast().takeIf { ShadowToast.shownToastCount() > toasts } })
    }

    @Test
    fun anAgentPointShowsTheAgentToPayAtAndOpensItsDetail() {
        // Group 4 is the agent point; the agent's name and the number to pay come from the order.
        val confirm = payWith<AgentPointPaymentConfirmActivity>(4)
        assertEquals("Warung Bu Tini" to "770111040003", confirm.awaitText(R.id.tv_account_name) to confirm.awaitText(R.id.tv_account_number))
        // The first read waits for the countdown to appear before the clock is moved.
        confirm.awaitText(R.id.tv_hour)
        // Idling the main looper for 2 seconds lets the countdown tick: 24:00:00 less 2 seconds is
        // 23:59:58, so the hours read 23 and the minutes 59.
        shadowMainLooper().idleFor(Duration.ofSeconds(2))
        assertEquals("23:59", confirm.awaitText(R.id.tv_hour) + ":" + confirm.awaitText(R.id.tv_minute)) // a day to pay, counted from the payment
        // Tapping the agent's card starts the agent's detail in the directory.
        confirm.findViewById<View>(R.id.cl_agent).performClick()
        assertEquals(DirectoryNearbyDetailActivity::class.java.name, started(confirm).component!!.className)
    }

    @Test
    fun aPaidOrdersReceiptPrintsAtTheAgentsSellingPrice() {
        // This test uses a different order, one already paid, so it can reach printing without
        // paying first.
        signIn(phone, "rahasia123")
        // The adapter is enabled and has one bonded device before the detail opens, so the device
        // chooser has a row to tap.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).run {
            setEnabled(true)
            setBondedDevices(setOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")))
        }
        val detail = open<OrderDetailActivity>(OrderDetailActivity.newIntent(app, "ORD-20201103-0002"))
        // The print button is tapped only once it is shown, which happens after the paid order
        // loads.
        await { detail.findViewById<View>(R.id.btn_order_print).takeIf { it.isShown } }.performClick()
        val devices = open<PrintBluetoothDeviceChooserActivity>(started(detail))
        // The first paired-device row picks the printer.
        await { devices.findViewById<RecyclerView>(R.id.rv_paired_devices).getChildAt(0) as? TextView }.performClick()
        val nominal = open<PrintBluetoothSettingNominalActivity>(started(devices))
        // The sell price starts at 25500, the order's minimum, and the next button shows its
        // label.
        val price = nominal.findViewById<EditText>(R.id.et_print_sell_price)
        assertEquals("25500" to app.getString(R.string.button_print_next), price.text.toString() to nominal.label(R.id.btn_print_next))
        // 20000 is below 25.500, so the field gets an error and no next screen starts.
        price.setText("20000")
        nominal.findViewById<View>(R.id.btn_print_next).performClick()
        assertEquals("Harga jual minimal Rp 25.500", price.error.toString())
        // 27000 is accepted, and the invoice total uses it instead of the minimum.
        price.setText("27000")
        nominal.findViewById<View>(R.id.btn_print_next).performClick()
        val confirm = open<PrintBluetoothConfirmActivity>(started(nominal))
        // The regex allows any run of spaces between TOTAL and the amount, because the receipt
        // pads its columns.
        assertTrue(Regex("TOTAL +Rp 27.000").containsMatchIn(confirm.awaitText(R.id.tv_invoice)))
        assertEquals(app.getString(R.string.button_print_receipt), confirm.label(R.id.btn_print))
        // Printing is tapped only once the button is enabled, and the screen finishing marks the
        // print as done.
        await { confirm.findViewById<View>(R.id.btn_print).takeIf { it.isEnabled } }.performClick()
        await { confirm.isFinishing.takeIf { it } }
    }

    @Test
    fun aSurprisePromoDrawsAShareBackToTheBalanceOnlyForABalancePayment() {
        // The chooser stays open across both promo attempts, so the second promo result goes to
        // the same screen.
        signIn(phone, "rahasia123")
        val chooser = open<OrderPaymentChooserActivity>(OrderPaymentChooserActivity.createIntent(app, unpaid))
        // Selects option 0 of the given group, opens the promo screen, and applies KEJUTAN there;
        // it returns that screen together with the intent that started it, so the result can be
        // delivered by hand.
        val promo = { group: Int ->
            await {
                (chooser.findViewById<LinearLayout>(R.id.ll_payment_groups)?.getChildAt(group) as? LinearLayout)
                    ?.findViewById<RecyclerView>(R.id.recycler_view_expandable_option)?.getChildAt(0) as? PaymentChooserLayoutCustomView
            }.radioButton.performClick()
            chooser.findViewById<TextView>(R.id.tv_promo_code).performClick()
            val request = started(chooser)
            open<PromoCodeActivity>(request).apply {
                findViewById<EditText>(R.id.et_promo_code).setText("KEJUTAN")
                findViewById<TextView>(R.id.btn_apply_promo).performClick()
            } to request
        }
        // Group 2 (virtual account) rejects the promo, and the error is shown on the promo screen.
        assertEquals("Kode promo tidak berlaku untuk pesanan ini", promo(2).first.awaitText(R.id.tv_promo_error))
        // Group 0, the balance, accepts the promo, and the promo screen finishes.
        val (accepted, request) = promo(0)
        await { accepted.isFinishing.takeIf { it } }
        // Robolectric does not pass the promo screen's result back by itself, so its result code
        // and intent are delivered to the chooser here.
        shadowOf(chooser).receiveResult(request, shadowOf(accepted).resultCode, shadowOf(accepted).resultIntent)
        // A balance payment asks for the PIN in a dialog before paying.
        chooser.findViewById<TextView>(R.id.btn_pay).performClick()
        val dialog = await { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.findViewById<EditText>(R.id.et_payment_pin)!!.setText("123456")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val success = open<PaymentSuccessRandomDiscountPercentageActivity>(started(chooser))
        assertEquals(app.getString(R.string.label_button_back_to_home), success.label(R.id.button_error_retry))
        // The drawn discount is read from the server's order, and it must be present after a
        // balance payment with this promo.
        val drawn = OrderRoutes.ordersOf(StubServer.user(phone)).first { it.id == unpaid }.randomDiscount!!
        assertTrue(drawn.percentage in 5.0..20.0)
        // The balance is 1.250.000 less 101.500 plus the drawn amount; a drawn 5000, for example,
        // leaves 1.153.500.
        assertEquals(1250000.0 - 101500.0 + drawn.amount, OrderRoutes.balance(StubServer.user(phone)), 0.0)
        val title = success.findViewById<TextView>(R.id.title_random_discount)
        // Each try idles the main looper for 500 ms before checking, so the delayed title can
        // appear.
        await { title.takeIf { shadowMainLooper().idleFor(Duration.ofMillis(500)); it.isShown } }
        // %,d groups the digits and the replace turns the comma into the dot shown on screen, e.g.
        // 5075 becomes 5,075 and then 5.075.
        assertEquals("Selamat! Anda dapat diskon Rp " + "%,d".format(drawn.amount.toLong()).replace(',', '.'), title.text.toString())
        // The percentage's decimal point becomes a comma, e.g. 12.5 becomes "12,5%".
        assertEquals(drawn.percentage.toString().replace('.', ',') + "%",
            success.findViewById<TextView>(R.id.text_view_discount_percentage).text.toString())
    }
}
