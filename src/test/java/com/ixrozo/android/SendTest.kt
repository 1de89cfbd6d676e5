/*
 * Drives the shipment screens under Robolectric: onboarding, the send form with its address
 * picker, rates and balance payment, cancellation with a reason, and receipt printing. Each test
 * signs in and moves on through the intents that each screen starts. Rows on these screens are
 * plain children of LinearLayouts, so rows and tapRow find them by the text of their title, while
 * snackbar and confirm read the latest snackbar and dialog. Results are checked on reopened
 * screens and, for payment, on the balance that OrderRoutes reports for the user.
 */
package com.ixrozo.android

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.ixrozo.android.send.activity.SendAddressActivity
import com.ixrozo.android.send.activity.SendFormActivity
import com.ixrozo.android.send.activity.SendMainActivity
import com.ixrozo.android.send.activity.SendOnboardingActivity
import com.ixrozo.android.send.activity.SendOrderCancelActivity
import com.ixrozo.android.send.activity.SendOrderDetailActivity
import com.ixrozo.android.send.activity.SendPaymentSuccessActivity
import com.ixrozo.android.send.activity.SendPrintDeviceActivity
import com.ixrozo.android.send.activity.SendPrintPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.OrderRoutes
import stubs.server.StubServer

class SendTest : ServerTest() {

    /**
     * The list is empty while the layout is not there yet, so tapRow's await keeps retrying
     * instead of failing.
     */
    private fun Activity.rows(id: Int): List<View> = findViewById<LinearLayout?>(id)?.children?.toList().orEmpty()

    /** Taps the row of the list [id] whose title holds [text], once it is listed. */
    private fun Activity.tapRow(text: String, id: Int = R.id.ll_send_rows) =
        await { rows(id).firstOrNull { it.findViewById<TextView>(R.id.tv_row_title).text.contains(text) } }.performClick()

    /**
     * setText is called directly, with no focus or key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The search starts at the window's decor view, so the snackbar is found wherever in the
     * window it was attached.
     */
    private fun Activity.snackbar(): String = await {
        window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    /**
     * The latest dialog must be an androidx AlertDialog; any other dialog fails the cast.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * A closed onboarding screen only finishes when tapped. An open one leads to the shipment
     * list, where a row on the second page opens its detail with the receipt number.
     */
    @Test
    fun onboardingLetsOnlyAnAllowedAgentOnToItsShipments() {
        signIn("081234567890", "rahasia123")
        // The false flag gives the closed state, whose action button only finishes the screen.
        val closed = open<SendOnboardingActivity>(SendOnboardingActivity.createIntent(app, false))
        assertEquals("NANTIKAN INFO SELANJUTNYA", closed.awaitText(R.id.tv_action))
        closed.findViewById<View>(R.id.tv_action).performClick()
        assertTrue(closed.isFinishing)
        val onboarding = open<SendOnboardingActivity>(SendOnboardingActivity.createIntent(app, true))
        onboarding.findViewById<View>(R.id.tv_action).performClick()
        val main = open<SendMainActivity>(started(onboarding))
        // Page 1 of the category pager holds the shipment that is tapped next.
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_category).currentItem = 1
        main.tapRow("Siti Aminah")
        val detail = open<SendOrderDetailActivity>(started(main))
        // The receipt view is awaited until it contains "KRM", past any earlier text.
        assertEquals("Nomor Resi: KRM1234567890", await { detail.findViewById<TextView>(R.id.tv_receipt_number).text.toString().takeIf { "KRM" in it } })
    }

    /**
     * Fills the receiver, picks an area in three levels, and is refused for a 60 kg parcel over
     * the 50 kg limit. At 1.5 kg it pays the 36,000 rate from the balance and checks the new
     * shipment's detail.
     */
    @Test
    fun aShipmentIsFilledRatedAndPaidAndATooHeavyParcelIsRefused() {
        signIn("081234567890", "rahasia123")
        val form = open<SendFormActivity>(SendFormActivity.createIntent(app))
        form.type(R.id.et_send_receiver_name, "Rina Sari")
        form.type(R.id.et_send_receiver_phone, "081377788899")
        form.type(R.id.et_send_receiver_address, "Jl. Dago 7")
        form.findViewById<View>(R.id.tv_send_area).performClick()
        // The area is chosen in a separate picker started for a result; its intent is kept to
        // answer the form later.
        val request = shadowOf(form).nextStartedActivityForResult.intent
        val picker = open<SendAddressActivity>(request)
        picker.tapRow("Jawa Barat")
        picker.tapRow("Kota Bandung")
        picker.tapRow("Coblong")
        // The picker finishes itself once the third level is chosen.
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are handed to the form by hand, since Robolectric
        // does not pass them on itself.
        shadowOf(form).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The area joins the three levels, from the narrowest to the widest.
        assertEquals("Coblong, Kota Bandung, Jawa Barat", form.findViewById<TextView>(R.id.tv_send_area).text.toString())
        form.findViewById<View>(R.id.btn_send_next).performClick()
        // A non-empty units label shows that the second step of the form has loaded.
        await { form.findViewById<TextView>(R.id.tv_send_units)?.text?.toString()?.ifEmpty { null } }
        form.type(R.id.et_send_item_name, "Baju")
        listOf(R.id.et_send_length to "30", R.id.et_send_width to "20", R.id.et_send_height to "10").forEach { (id, v) -> form.type(id, v) }
        form.type(R.id.et_send_weight, "60")
        form.findViewById<View>(R.id.btn_send_rates).performClick()
        // The weight is checked before any rates are listed.
        assertEquals("Berat paket melebihi batas 50 kg", form.snackbar())
        form.type(R.id.et_send_weight, "1.5")
        form.findViewById<View>(R.id.btn_send_rates).performClick()
        // 1.5 kg (more than the size's 1 kg) is charged as 2 kg
        form.tapRow("Kurir Kilat (1 hari) Rp 36.000", R.id.ll_send_rates)
        form.tapRow("Saldo", R.id.ll_send_methods)
        // the address picker's start comes first in the list of started activities
        val success = started(form).let { if (it.component!!.className == SendAddressActivity::class.java.name) started(form) else it }
        assertEquals(SendPaymentSuccessActivity::class.java.name, success.component!!.className)
        // The balance falls by exactly the 36,000 rate from 1,250,000; the delta of 0.0 requires
        // an exact match.
        assertEquals(1_250_000.0 - 36_000.0, OrderRoutes.balance(StubServer.user("081234567890")), 0.0)
        val shipment = open<SendOrderDetailActivity>(SendOrderDetailActivity.newIntent(app, success.getStringExtra("ID")!!))
        assertEquals("Rina Sari", shipment.awaitText(R.id.tv_receiver_name))
        assertEquals("Menunggu Penjemputan", shipment.awaitText(R.id.tv_status))
    }

    /**
     * A paid shipment that is waiting for pickup can be cancelled once a reason is chosen and
     * confirmed. Reopened, it shows the reason with the note and no longer offers cancel.
     */
    @Test
    fun aWaitingShipmentIsCancelledWithAReasonAndThenCannotBeCancelledAgain() {
        signIn("081234567890", "rahasia123")
        val form = open<SendFormActivity>(SendFormActivity.createIntent(app))
        val id = paidShipment(form)
        val detail = open<SendOrderDetailActivity>(SendOrderDetailActivity.newIntent(app, id))
        await { detail.findViewById<View>(R.id.tv_cancel_order).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val cancel = open<SendOrderCancelActivity>(started(detail))
        val reasons = cancel.findViewById<RecyclerView>(R.id.rv_reason)
        // Cancel stays disabled until a reason is chosen.
        assertFalse(cancel.findViewById<View>(R.id.tv_cancel).isEnabled)
        // The second listed reason is picked.
        await { reasons.getChildAt(1) }.performClick()
        cancel.findViewById<EditText>(R.id.et_note).setText("salah ketik")
        cancel.findViewById<View>(R.id.tv_cancel).performClick()
        confirm()
        // takeIf gives null while the screen is not finishing, so this waits for the cancellation
        // to complete.
        await { cancel.isFinishing.takeIf { it } }
        val after = open<SendOrderDetailActivity>(SendOrderDetailActivity.newIntent(app, id))
        // The stored reason shows the chosen text followed by the note in parentheses.
        assertEquals("Alamat penerima salah (salah ketik)", after.awaitText(R.id.tv_cancel_reason))
        assertEquals(View.GONE, after.findViewById<View>(R.id.tv_cancel_order).visibility)
    }

    /** A shipment to Tebet made through the form on [form]; its id. */
    private fun paidShipment(form: SendFormActivity): String {
        form.type(R.id.et_send_receiver_name, "Budi")
        form.type(R.id.et_send_receiver_phone, "081311112222")
        form.type(R.id.et_send_receiver_address, "Jl. Tebet Raya 1")
        // The coverage is set straight on the form's data, which skips the address picker.
        form.form.coverageId = "D317101"
        form.form.coverageName = "Tebet"
        form.findViewById<View>(R.id.btn_send_next).performClick()
        // This waits for the second step of the form before the parcel fields are filled in.
        await { form.findViewById<TextView>(R.id.tv_send_units)?.text?.toString()?.ifEmpty { null } }
        listOf(R.id.et_send_weight to "1", R.id.et_send_length to "10", R.id.et_send_width to "10", R.id.et_send_height to "10").forEach { (i, v) -> form.type(i, v) }
        form.findViewById<View>(R.id.btn_send_rates).performClick()
        form.tapRow("Kurir Reguler", R.id.ll_send_rates)
        form.tapRow("Saldo", R.id.ll_send_methods)
        // No picker was started here, so the first started intent is the one after payment, and it
        // carries the shipment id.
        return started(form).getStringExtra("ID")!!
    }

    /**
     * With Bluetooth enabled and one paired device, shipment 12's print action lists the device.
     * The preview shows the receipt text, and printing finishes the preview.
     */
    @Test
    fun aShipmentsReceiptPrintsOnAPairedPrinter() {
        signIn("081234567890", "rahasia123")
        // The Robolectric shadow of the default adapter is enabled and given one bonded device, so
        // the device list has a row.
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter())
        bluetooth.setEnabled(true)
        bluetooth.setBondedDevices(setOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")))
        val detail = open<SendOrderDetailActivity>(SendOrderDetailActivity.newIntent(app, "12"))
        await { detail.findViewById<View>(R.id.cl_print).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val devices = open<SendPrintDeviceActivity>(started(detail))
        // The first paired-device row is a TextView; the cast gives null until the row exists.
        await { devices.findViewById<RecyclerView>(R.id.rv_paired_devices).getChildAt(0) as? TextView }.performClick()
        val preview = open<SendPrintPreviewActivity>(started(devices))
        val receipt = preview.awaitText(R.id.tv_invoice)
        // The preview must start with the receipt header and the order number, and must contain no
        // ESC character, so printer command bytes do not appear in the shown text.
        assertTrue(receipt.startsWith("KIRIM BARANG\nSND-20261210-12") && "\u001b" !in receipt)
        preview.findViewById<View>(R.id.btn_print).performClick()
        // The preview finishes after printing, which can take time, so its finishing state is
        // awaited.
        await { preview.isFinishing.takeIf { it } }
    }
}
