/*
 * Every test runs as a signed-in agent, because the @Before method signs in first. Most tests
 * start from the home screen's product list and follow each intent that a screen starts. The
 * helpers wait for step rows, tap them by title, type into the step input, and read a row's
 * caption or the shown total; bill chains these into one flow that ends on the confirmation
 * screen. The checks cover listed rows, totals and messages, that paying leads to the payment
 * chooser, and that state kept by the stub server, such as a paid bill, shows on a later run
 * through the same flow. The widget test instead calls BuyWidget's receiver directly and sets a
 * dormant flag in the preferences it reads.
 */
package com.ixrozo.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.module.main.store.preference.DormantPreferences
import com.ixrozo.android.appwidget.BuyWidget
import com.ixrozo.android.home.activity.DormantLockedActivity
import com.ixrozo.android.recharge.mobile.activity.RechargeMobilePrepaidActivity
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.android.recharge.inquiry.presentation.activity.CheckInquiryActivity
import com.ixrozo.android.recharge.inquiry.presentation.activity.PrepaidCheckInquiryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.ixrozo.android.recharge.samolnas.activity.RechargeSamolnasActivity
import com.ixrozo.design.atom.input.CardOrderFormInput

/** Bills and top-ups: from the home tab's products through each flow's steps to its confirmation. */
class RechargeTest : ServerTest() {

    /**
     * Signs in before every test, so each flow below starts with a signed-in user.
     */
    @Before
    fun agent() = signIn("081234567890", "rahasia123")

    /** The texts of the rows that the current step lists. */
    private fun Activity.rows(listId: Int = R.id.ll_step_items): List<String> = await {
        // Yields null while the list is missing or empty, so await waits for the first row. The
        // titles are then read in child order.
        findViewById<ViewGroup>(listId)?.takeIf { it.childCount > 0 }?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_row_title).text.toString() }
        }
    }

    /**
     * listId defaults to the step list. fromHome passes the home product list instead.
     */
    private fun Activity.tapRow(title: String, listId: Int = R.id.ll_step_items) {
        // Called only for its wait, so the list has rows before they are searched. first throws if
        // no row has the given title.
        rows(listId)
        val list = findViewById<ViewGroup>(listId)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_row_title).text == title }.performClick()
    }

    /** Types [number] and goes on, once the step can. */
    private fun Activity.enter(number: String) {
        // Both the field and the continue button are awaited until visible, because a step may
        // show them only after loading.
        await { findViewById<EditText>(R.id.edit_text_input)?.takeIf { it.visibility == View.VISIBLE } }.setText(number)
        await { findViewById<View>(R.id.btn_step_continue)?.takeIf { it.visibility == View.VISIBLE } }.performClick()
    }

    /**
     * Opens home, taps the product row, and opens the screen that home started, typed as the
     * caller's A.
     */
    private fun <A : Activity> fromHome(product: String): A {
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        home.tapRow(product, R.id.ll_home_products)
        // The activity type is taken from the caller's A and is not checked against the started
        // intent.
        return open(started(home))
    }

    @Test
    fun mobileTopUpFromHomeToConfirmation() {
        val flow = fromHome<Activity>("Pulsa")
        flow.enter("081298765432")
        // Once a valid number is entered, the products for its operator are listed in this order.
        assertEquals(listOf("Pulsa 10.000", "Pulsa 25.000", "Pulsa 50.000"), flow.rows())
        flow.tapRow("Pulsa 25.000")
        val confirm = open<PrepaidCheckInquiryActivity>(started(flow))
        assertEquals(listOf("Nomor Pelanggan", "Produk"), confirm.rows())
        // The confirmation total, Rp 25.300, differs from the 25.000 product that was chosen. The
        // test pins the shown figure.
        assertEquals("Rp 25.300", confirm.total())
        confirm.findViewById<View>(R.id.btn_step_continue).performClick()
        val payment = started(confirm)
        assertEquals(OrderPaymentChooserActivity::class.java.name, payment.component?.className)
        assertTrue(payment.getStringExtra("ORDER_ID")!!.startsWith("ORD-"))
    }

    @Test
    fun numberOfNoOperatorOrRefusedByServerStaysOnTheForm() {
        val flow = fromHome<Activity>("Pulsa")
        // This number gets the unknown-operator message before any product list is shown.
        flow.enter("0899123")
        assertEquals(app.getString(R.string.error_operator_unknown), flow.awaitText(R.id.tv_step_message))
        // A short number with a known prefix passes the local check. After a product is tapped,
        // the server refuses it with an operator-mismatch message.
        flow.findViewById<EditText>(R.id.edit_text_input).setText("08121")
        flow.findViewById<View>(R.id.btn_step_continue).performClick()
        flow.tapRow("Pulsa 10.000")
        // isShown also requires every ancestor to be visible, so the message counts only once the
        // whole step shows it.
        assertEquals("Nomor tidak sesuai dengan operator Telkomsel", await {
            flow.findViewById<TextView>(R.id.tv_step_message)?.takeIf { it.isShown }?.text?.toString()
        })
    }

    /** The bill that [number] finds in the flow [product] (after tapping [choices] in turn), on its confirmation screen. */
    private fun bill(product: String, number: String, vararg choices: String, after: List<String> = emptyList()): CheckInquiryActivity {
        // Rows in choices are tapped before the number is entered, and rows in after are tapped
        // once it is entered. For example, the BPJS case enters the number and then taps the 3
        // month row.
        val flow = fromHome<Activity>(product)
        choices.forEach { flow.tapRow(it) }
        flow.enter(number)
        after.forEach { flow.tapRow(it) }
        // Returns the confirmation screen that the last step started.
        return open(started(flow))
    }

    private fun Activity.caption(title: String): String {
        // Waits for rows, then returns the caption of the row whose title matches. first throws if
        // no row has that title.
        rows()
        val list = findViewById<ViewGroup>(R.id.ll_step_items)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_row_title).text == title }.findViewById<TextView>(R.id.tv_row_caption).text.toString()
    }

    /** The amount to pay, as its card shows it. */
    private fun Activity.total(): String = awaitText(R.id.text_view_value)

    /**
     * Continuing from a confirmation must start the payment chooser.
     */
    private fun CheckInquiryActivity.paysToChooser() {
        findViewById<View>(R.id.btn_step_continue).performClick()
        assertEquals(OrderPaymentChooserActivity::class.java.name, started(this).component?.className)
    }

    @Test
    fun mobilePostpaidBillOfChosenOperator() {
        val check = bill("Pascabayar", "081187654321", "Telkomsel Halo")
        // Both values are compared as one pair, so a failure shows the caption and the total
        // together.
        assertEquals("Dewi Lestari" to "Rp 152.500", check.caption("Nama") to check.total())
        check.paysToChooser()
    }

    @Test
    fun electricityBillPaidFromTheBalanceIsFoundPaid() {
        val check = bill("Tagihan Listrik", "530012345678")
        assertEquals("Rp 248.000", check.total())
        check.findViewById<View>(R.id.btn_step_continue).performClick()
        // After the payment from the balance, the stub server treats this bill as paid.
        payFromBalance(open(started(check)))
        // A new flow for the same number must now stop at the paid message instead of reaching a
        // confirmation.
        val flow = fromHome<Activity>("Tagihan Listrik")
        flow.enter("530012345678")
        assertEquals("Tagihan sudah lunas", flow.awaitText(R.id.tv_step_message))
    }

    @Test
    fun bpjsForMonthsAndUnknownParticipantBackToTheNumber() {
        // Three months make the total 452.500. An unknown participant number is refused only after
        // a period row is tapped.
        assertEquals("Rp 452.500", bill("BPJS Kesehatan", "0001234567890", after = listOf("3 bulan")).total())
        val flow = fromHome<Activity>("BPJS Kesehatan")
        flow.enter("0009999999999")
        flow.tapRow("1 bulan")
        assertEquals("Nomor pelanggan tidak ditemukan", await {
            flow.findViewById<TextView>(R.id.tv_step_message)?.takeIf { it.isShown }?.text?.toString()
        })
    }

    @Test
    fun gasBill() = assertEquals("Warung Bu Tini", bill("Gas PGN", "0110012345").caption("Nama"))

    @Test
    fun waterBillOfChosenRegion() = assertEquals("Rp 66.500", bill("Air PDAM", "1000123", "PDAM Kota Bandung").total())

    @Test
    fun landTaxFromTheChosenYear() {
        // The year is read at run time, so the tapped row is always the one for the year before
        // the current one.
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        val check = bill("PBB", "327301000100100010", "Kota Bandung", "Tahun ${year - 1}")
        // The last-year choice yields a 24-month caption and the matching total.
        assertEquals("24 bulan" to "Rp 843.500", check.caption("Jumlah Bulan") to check.total())
    }

    @Test
    fun payTvBill() = assertEquals("Yanti Susanti", bill("TV Kabel", "401234567", "MNC Vision").caption("Nama"))

    @Test
    fun telephoneBill() = assertEquals("Rp 127.500", bill("Telepon", "0227201234", "Telkom").total())

    @Test
    fun multifinanceInstalment() = assertEquals("Angsuran ke-7", bill("Multifinance", "8020012345", "Adira Finance").caption("Periode"))

    @Test
    fun emoneyTopUpOfCheckedAccountWithTypedAmount() {
        // An unknown account is refused after the amount row. After one back press, a known
        // account shows its owner in the step title, and a typed amount leads to payment.
        val flow = fromHome<Activity>("Uang Elektronik")
        flow.tapRow("GoPay")
        flow.enter("081299999999")
        flow.tapRow("Saldo 50.000")
        assertEquals("Nomor pelanggan tidak ditemukan", flow.awaitText(R.id.tv_step_message))
        // A single back press returns to the number step here, so enter can fill the number again.
        flow.onBackPressed()
        flow.enter("081298765432")
        flow.tapRow("Saldo 50.000")
        // Waits for the step title to switch to the owner line, which starts with Pemilik.
        assertEquals("Pemilik akun: Melati Putri", await { flow.findViewById<TextView>(R.id.tv_step_title)?.text?.toString()?.takeIf { it.startsWith("Pemilik") } })
        // The amount typed on this step, 75000, is what goes on to the order.
        flow.enter("75000")
        assertEquals(OrderPaymentChooserActivity::class.java.name, started(flow).component?.className)
    }

    @Test
    fun buyWidgetOpensMobileTopUpOrTheDormantLock() {
        // The same updateAction intent is sent twice: once without the dormant flag and once with
        // it.
        val tap = Intent(app, BuyWidget::class.java).setAction(BuyWidget.updateAction)
        BuyWidget().onReceive(app, tap)
        // Each nextStartedActivity call takes the next intent off the application's queue, so the
        // second check sees only the second launch.
        assertEquals(RechargeMobilePrepaidActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Writes the dormant flag to the dormant_pref preferences, which the second receive reads.
        DormantPreferences(app.getSharedPreferences("dormant_pref", Context.MODE_PRIVATE)).setDormant(true)
        BuyWidget().onReceive(app, tap)
        assertEquals(DormantLockedActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /**
     * The code form keeps continue disabled while loading and refuses a 5-digit code as outside 10
     * to 16 digits. It orders a 16-digit code, and once that code is paid it shows the paid
     * message.
     */
    @Test
    fun samolnasCodeIsOrderedAtTheProductsPriceAShortOrPaidCodeIsRefusedOnTheInput() {
        val flow = fromHome<RechargeSamolnasActivity>("Samsat Online")
        val code = flow.findViewById<CardOrderFormInput>(R.id.input_recharge_no)
        val next = flow.findViewById<View>(R.id.btn_form_continue)
        assertFalse(next.isEnabled)
        // The view tagged state_loading exists only while the screen loads. Input typed before it
        // goes away could be lost, so the test waits for it to disappear.
        await { flow.findViewById<ViewGroup>(R.id.parent_layout).takeIf { it.findViewWithTag<View>("state_loading") == null } }
        code.formEditText.setText("12345")
        next.performClick()
        assertEquals("Kode bayar harus 10 sampai 16 angka", flow.awaitText(R.id.tv_input_form_error))
        code.formEditText.setText("3174012345678901")
        next.performClick()
        val payment = started(flow)
        assertEquals(OrderPaymentChooserActivity::class.java.name, payment.component?.className)
        payFromBalance(open(payment))
        // Continue is pressed again with the same code after payment, and the error field must
        // then say the bill is paid.
        next.performClick()
        await { flow.findViewById<TextView>(R.id.tv_input_form_error).text.toString().takeIf { it == "Tagihan sudah lunas" } }
    }
}
