/*
 * Tests the point-of-sale debt book and the cashier's income and expense records against the stub
 * server with its debt seed data, driving screens through Robolectric. Each test signs in as the
 * seller, opens a screen from its own intent factory, and presses keypad and button views by id.
 * Where a screen starts another one, the started intent is taken from the first screen and opened.
 * Totals are checked as the formatted text the screens show, and some checks reopen a debtor's
 * detail screen to read the total the server now reports.
 */
package com.ixrozo.android

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.feature.pos.debt.payment.model.DebtPaymentRequest
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.pos.cashier.activity.CashierPayActivity
import com.ixrozo.android.pos.cashier.activity.CashierReportActivity
import com.ixrozo.android.pos.cashier.activity.CashierReportTransactionActivity
import com.ixrozo.android.pos.debt.activity.POSDebtAddDebtorActivity
import com.ixrozo.android.pos.debt.activity.POSDebtDueActivity
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryActivity
import com.ixrozo.android.pos.debt.activity.POSDebtHistoryDetailActivity
import com.ixrozo.android.pos.debt.activity.POSDebtPayActivity
import com.ixrozo.android.pos.debt.activity.POSDebtPrintDeviceActivity
import com.ixrozo.android.pos.debt.activity.POSDebtPrintPreviewActivity
import com.ixrozo.android.pos.debt.activity.POSDebtReportActivity
import com.ixrozo.android.pos.debt.activity.POSDebtSuccessActivity
import com.ixrozo.android.pos.main.activity.POSMainActivity
import lib.common.pos.cashier.model.entity.PaymentParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File

/** The debt book and the cashier's records, against the server stand-in (seed-debt.json). */
class DebtTest : ServerTest() {

    /**
     * `findViewById` has no null check here, so a missing id fails the test with an exception.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** The titles of the list [id]'s rows, once there are some. */
    private fun Activity.titles(id: Int): List<TextView> =
        await { findViewById<RecyclerView>(id).children.mapNotNull { it.findViewById<TextView>(R.id.tv_row_title) }.toList().ifEmpty { null } }

    /**
     * Presses the keys in the order given, the way a user would on the calculator.
     */
    private fun Activity.keys(vararg ids: Int) = ids.forEach { tap(it) }

    /**
     * Every test in this class runs as the same seller.
     */
    private fun seller() = signIn("081234567890", "rahasia123")

    /**
     * Opens a fresh detail screen for the debtor, so the total is read again from the server after
     * earlier changes.
     */
    private fun detailTotal(debtorId: Int) =
        open<POSDebtHistoryDetailActivity>(POSDebtHistoryDetailActivity.createIntent(app, debtorId)).awaitText(R.id.tv_total_amount)

    @Test
    fun hubOpensTheDebtBookWithItsDebtorsAndTotals() {
        seller()
        val hub = open<POSMainActivity>(Intent(app, POSMainActivity::class.java))
        // Every child of the menu is cast to TextView, and the block yields null until a child
        // reads "Catatan Utang".
        await { hub.findViewById<LinearLayout>(R.id.ll_pos_menu).children.map { it as TextView }.find { it.text == "Catatan Utang" } }.performClick()
        val book = open<POSDebtHistoryActivity>(started(hub))
        assertEquals("Siti Aminah", book.titles(R.id.recyclerDebtHistory).first().text)
        // The seed holds exactly two debtors, and Siti Aminah is listed first.
        assertEquals(2, book.findViewById<RecyclerView>(R.id.recyclerDebtHistory).adapter!!.itemCount)
        // These are the two totals in the book's header.
        assertEquals("50.000" to "40.000", book.awaitText(R.id.tv_price_debtor) to book.awaitText(R.id.tv_price_owner))
        (book.titles(R.id.recyclerDebtHistory).first { it.text == "Siti Aminah" }.parent.parent as View).performClick()
        // Tapping a debtor's row starts that debtor's detail screen.
        assertEquals(POSDebtHistoryDetailActivity::class.java.name, started(book).component?.className)
    }

    @Test
    fun addingADebtorOpensItAndABadNumberIsRefused() {
        seller()
        val add = open<POSDebtAddDebtorActivity>(POSDebtAddDebtorActivity.newIntent(app, false))
        add.findViewById<EditText>(R.id.etName).setText("Rudi")
        add.findViewById<EditText>(R.id.etPhone).setText("12")
        add.tap(R.id.btnSubmit)
        // Waits for whichever message the screen shows for a bad number, either a toast or a
        // snackbar.
        await { ShadowToast.getTextOfLatestToast() ?: add.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text }
        // The refused submit leaves the form open.
        assertTrue(!add.isFinishing)
        // Advances the main looper's clock by a second before the number is fixed and the form
        // submitted again.
        shadowMainLooper().idleFor(Duration.ofSeconds(1))
        add.findViewById<EditText>(R.id.etPhone).setText("081355500044")
        add.tap(R.id.btnSubmit)
        val detail = open<POSDebtHistoryDetailActivity>(started(add))
        // A new debtor opens on its detail screen, where it owes nothing yet and so reads "Lunas".
        assertEquals("Rudi" to "Lunas", detail.awaitText(R.id.tv_debtor_name) to detail.awaitText(R.id.tv_total_label))
    }

    @Test
    fun moneyGivenWithTheCalculatorIsRecordedInTheBalance() {
        seller()
        val pay = open<POSDebtPayActivity>(POSDebtPayActivity.createIntent(app, DebtPaymentRequest(302, "Andi Wijaya", "debt")))
        // The calculator applies multiplication first: 10 + 2 × 5 gives 20.
        pay.keys(R.id.tv_number_1, R.id.tv_number_0, R.id.tv_plus, R.id.tv_number_2, R.id.tv_multiply, R.id.tv_number_5)
        assertEquals("Rp 20", pay.awaitText(R.id.tv_price))
        // "0" and then "000" extend the last operand from 5 to 50000, so 10 + 2 × 50000 gives
        // 100.010.
        pay.keys(R.id.tv_number_0, R.id.tv_number_000)
        assertEquals("Rp 100.010", pay.awaitText(R.id.tv_price))
        pay.tap(R.id.tv_calculator_submit)
        val success = open<POSDebtSuccessActivity>(started(pay))
        assertTrue(success.awaitText(R.id.tv_success_description).contains("100.010"))
        // After the money is given, the detail screen for debtor 302 shows a total of Rp 60.010.
        assertEquals("Rp 60.010", detailTotal(302))
    }

    @Test
    fun dueTodayListsTheDebtorDueToday() {
        seller()
        val due = open<POSDebtDueActivity>(POSDebtDueActivity.createIntent(app))
        // Tab 1 is the "HARI INI" tab.
        due.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals("HARI INI" to "Siti Aminah", due.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.text to
            await { due.window.decorView.findViewsWithText("Siti Aminah") })
    }

    /**
     * Returns the text only if some view that is shown contains it, and null otherwise, so the
     * awaited block keeps trying until it appears.
     */
    private fun View.findViewsWithText(text: String): String? =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }?.let { text }

    @Test
    fun reportTotalsThePeriodAndDownloadsItsPdf() {
        seller()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val report = open<POSDebtReportActivity>(POSDebtReportActivity.createIntent(app))
        // With the default period, the recap counts no transactions.
        assertEquals("Total\n0 Transaksi", report.awaitText(R.id.tv_transaction_recap))
        report.tap(R.id.tv_filter)
        val sheet = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        sheet.findViewById<View>(R.id.rb_all).performClick()
        sheet.findViewById<View>(R.id.tv_apply).performClick()
        // Choosing all periods counts all three seed transactions; the block yields null until the
        // recap contains "3".
        assertEquals("Total\n3 Transaksi", await { report.findViewById<TextView>(R.id.tv_transaction_recap).text.toString().takeIf { it.contains("3") } })
        // The download is expected in the public Downloads folder under this name.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "laporan-utang.pdf")
        await { report.findViewById<View>(R.id.tv_customer_service) }.performClick()
        // The file is read as ISO-8859-1 so each byte maps to one char, and the test checks only
        // that it starts with the PDF header.
        assertTrue(await { file.takeIf { it.length() > 0 } }.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun aReceiptPrintsOnAPairedPrinter() {
        seller()
        val entry = open<POSDebtPayActivity>(POSDebtPayActivity.createIntent(app, DebtPaymentRequest(301, "Siti Aminah", "payment")))
        // 5 followed by 000 enters 5.000.
        entry.keys(R.id.tv_number_5, R.id.tv_number_000)
        entry.tap(R.id.tv_calculator_submit)
        // The paid order's id comes from the started intent and defaults to 0 if the extra is
        // missing.
        val orderId = started(entry).getIntExtra("ORDER_ID", 0)
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter())
        bluetooth.setEnabled(true)
        // The shadow adapter is switched on and given one bonded device, so the device screen can
        // list a printer.
        bluetooth.setBondedDevices(setOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")))
        val devices = open<POSDebtPrintDeviceActivity>(POSDebtPrintDeviceActivity.createIntent(app, orderId))
        // Taps the first paired device row once it exists as a TextView.
        await { devices.findViewById<RecyclerView>(R.id.rv_paired_devices).getChildAt(0) as? TextView }.performClick()
        assertEquals("TAMBAH KONEKSI", devices.label(R.id.btn_add_connection))
        val preview = open<POSDebtPrintPreviewActivity>(started(devices))
        // In the regex " +" allows any run of spaces between "Menerima" and the amount.
        assertTrue(Regex("Menerima +Rp5.000").containsMatchIn(preview.awaitText(R.id.tv_invoice)))
        preview.tap(R.id.btn_print)
        // Printing closes the preview.
        await { preview.isFinishing.takeIf { it } }
    }

    @Test
    fun recordsReportTotalsTheMonthAndOpensARecord() {
        seller()
        val pay = open<CashierPayActivity>(CashierPayActivity.createIntent(app, PaymentParams(type = "expenses")))
        // Keys 7 and 00 record an expense that the report shows as Rp 7.000.
        pay.keys(R.id.txtInputBtn7, R.id.txtInput00Btn)
        pay.tap(R.id.btnSave)
        await { pay.isFinishing.takeIf { it } }
        val report = open<CashierReportActivity>(CashierReportActivity.createIntent(app))
        // The block yields null while the expense still reads "Rp 0" or is empty, so the value is
        // read only after the report has loaded.
        assertEquals("Rp 7.000", await { report.findViewById<TextView>(R.id.tv_expense).text.toString().takeIf { it != "Rp 0" && it.isNotEmpty() } })
        (report.titles(R.id.list).first { it.text == "Pengeluaran" }.parent.parent as View).performClick()
        val record = open<CashierReportTransactionActivity>(started(report))
        // An expense record opens with the "Pengeluaran" label and the "Lunas" status.
        assertEquals("Pengeluaran" to "Lunas", record.awaitText(R.id.tv_profit_label) to record.awaitText(R.id.tv_pay_status))
    }

    @Test
    fun anUnpaidSaleWithAContactCountsInTheDebtBook() {
        seller()
        val pay = open<CashierPayActivity>(CashierPayActivity.createIntent(app, PaymentParams(debtorId = 302, debtorName = "Andi Wijaya", debtorPhone = "081355500033")))
        pay.keys(R.id.txtInputBtn6, R.id.txtInput00Btn)
        // Marks the sale as not paid off, so it goes into the debt book for the debtor passed in
        // `PaymentParams`.
        pay.tap(R.id.rb_not_paidoff)
        pay.tap(R.id.btnSave)
        await { pay.isFinishing.takeIf { it } }
        // After this unpaid sale, the detail screen for debtor 302 reads Rp 34.000.
        assertEquals("Rp 34.000", detailTotal(302))
    }
}
