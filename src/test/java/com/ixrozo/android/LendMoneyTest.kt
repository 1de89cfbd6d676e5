/*
 * Tests the customer loan flow: from a collateral through nominal, tenor, provider, terms and the
 * form's steps to a confirmation, then back to the submission list. It also covers a refused NIK
 * and back navigation on the multi-level address picker. The form being filled lives in the
 * LoanForms map taken from Koin. The tests read it back with form(), or seed it under TN-11 so a
 * step can be opened directly. Screens are reached by clicking rows found with row() and opening
 * the intent each screen started. The one-field steps go through fill(), which returns the
 * validation message shown, if any.
 */
package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.feature.lendmoney.loanform.LoanForm
import app.feature.lendmoney.loanform.LoanForms
import com.ixrozo.android.lendmoney.activity.LendMoneyConfirmationActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormAddressActivity
import com.ixrozo.android.lendmoney.activity.LendMoneyLoanFormNikActivity
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionActivity
import com.ixrozo.android.widget.CustomProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import shared.data.entity.lendmoney.model.LoanOffer
import shared.data.entity.lendmoney.model.Region

class LendMoneyTest : ServerTest() {

    /**
     * The row [title] of a list on screen, bound as its adapter binds it: a row is found whether the
     * list has laid it out on the screen yet or not (under Robolectric a list is laid out only on a frame).
     */
    private fun Activity.row(title: String): View = await {
        // Walks the view tree level by level: each level is the children of the previous one, and
        // an empty level ends the sequence. Every row is then built from a fresh view holder bound
        // at its position, so its click listener is set even though the view is not the one on
        // screen.
        generateSequence(listOf(window.decorView)) { level -> level.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().filter { it.id == R.id.rv_lend_money && it.isShown }
            .flatMap { list ->
                @Suppress("UNCHECKED_CAST") val adapter = list.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>
                (0 until (adapter?.itemCount ?: 0)).asSequence()
                    .map { position -> adapter!!.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView }
            }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_title).text == title }
    }

    /** Taps the row [title] and opens what it starts. */
    private fun <A : Activity> Activity.tap(title: String): A {
        // row waits until a row with that title exists, so the click lands on a bound row.
        row(title).performClick()
        return open(started(this))
    }

    /** Types [text] into the one-field form and sends it; what is wrong with it, if anything. */
    private fun Activity.fill(text: String): String? {
        // The field is awaited because the step's layout may not be ready when the screen opens.
        await { findViewById<EditText>(R.id.et_lend_money_field) }.setText(text)
        findViewById<View>(R.id.btn_lend_money_next).performClick()
        // Only a visible error counts; a hidden error view still holding old text gives null.
        return findViewById<TextView>(R.id.tv_lend_money_error).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    /**
     * Expects exactly one form in the map; single throws when there is none or more than one.
     */
    private fun form(): LoanForm = GlobalContext.get().get<LoanForms>().values.single()

    @Test
    fun aCustomerLoanIsAppliedForFromTheCollateralThroughTheFormAndShowsAmongTheSubmissions() {
        signIn("081298765432", "melati456")
        val nominal = open<Activity>(LendMoneySubmissionActivity.createIntent(app)).tap<Activity>("BPKB Motor")
        // Rp 1.000.000 to Rp 15.000.000 in steps of Rp 500.000
        assertEquals("Nominal antara Rp 1.000.000 dan Rp 15.000.000, kelipatan Rp 500.000", nominal.fill("1200000"))
        // 1,200,000 is not a multiple of 500,000 and is refused, while 1,500,000 is accepted and
        // starts the tenor screen.
        assertEquals(null, nominal.fill("1500000"))
        val tenors = open<Activity>(started(nominal))
        val plans = tenors.tap<Activity>("6 Bulan")
        // Rp 1.500.000 over 6 months at 2% a month
        assertEquals("Rp 280.000 / bulan", plans.row("DanaMitra").findViewById<TextView>(R.id.tv_value).text.toString())
        val terms = plans.tap<Activity>("DanaMitra")
        // Waits for the terms text to load before ticking the box and sending.
        await { terms.findViewById<TextView>(R.id.tv_lend_money_terms).text.ifEmpty { null } }
        terms.findViewById<CheckBox>(R.id.cb_lend_money_terms).isChecked = true
        terms.findViewById<View>(R.id.btn_lend_money_terms).performClick()
        val hub = open<Activity>(started(terms))
        // Each step of the hub is opened from its row and filled with one value; a null from fill
        // means no error was shown.
        listOf("Nama Nasabah" to "Rina Wati", "NIK" to "3174014407950003", "No. HP" to "081355566677", "Email" to "rina@contoh.id", "Pekerjaan" to "Pedagang")
            .forEach { (step, text) -> assertEquals(null, hub.tap<Activity>(step).fill(text)) }
        val address = hub.tap<Activity>("Alamat")
        // The four region levels are picked in order, each level's rows appearing after the
        // previous pick.
        listOf("DKI Jakarta", "Jakarta Selatan", "Tebet", "Menteng Dalam").forEach { address.row(it).performClick() }
        address.fill("Jl. Saharjo 12 RT 3/RW 4")
        // Sending the street ends the address step, so the screen finishes.
        assertTrue(address.isFinishing)
        val warranty = hub.tap<Activity>("Detail Jaminan")
        warranty.row("Motor Matic").performClick()
        warranty.row("2020").performClick()
        assertTrue(warranty.isFinishing)
        hub.findViewById<View>(R.id.btn_lend_money).performClick()
        val confirmation = open<Activity>(started(hub))
        // The confirmation joins the street with the regions from the last picked level back to
        // the first, then the collateral type and year.
        assertEquals("Jl. Saharjo 12 RT 3/RW 4, Menteng Dalam, Tebet, Jakarta Selatan, DKI Jakarta, Motor Matic, 2020",
            listOf("Alamat", "Detail Jaminan").joinToString(", ") { confirmation.row(it).findViewById<TextView>(R.id.tv_value).text })
        confirmation.findViewById<View>(R.id.btn_lend_money).performClick()
        val submissions = open<LendMoneySubmissionActivity>(started(confirmation))
        // The new submission's title holds the customer name and, on a second line, the collateral
        // and status; its value is the nominal.
        assertEquals("Rp 1.500.000", submissions.row("Rina Wati\nBPKB Motor · Diproses").findViewById<TextView>(R.id.tv_value).text.toString())
    }

    @Test
    fun aWrongNikIsAskedAgainAndACustomerWithAnApplicationInProcessIsRefused() {
        signIn("081298765432", "melati456")
        // Seeds a form with every field but the NIK, under the offer id the NIK screen is opened
        // with; 280,000 is 1,500,000 / 6 + 2% of 1,500,000.
        GlobalContext.get().get<LoanForms>()["TN-11"] = LoanForm(LoanOffer("TN-11", "DanaMitra", "BPKB Motor", 6, 2.0, 280000.0), 1500000.0).apply {
            name = "Dewi Lestari"; phoneNumber = "081377788899"; email = "dewi@contoh.id"; occupation = "Guru"; street = "Jl. Tebet Raya 5"
            // Fills the region levels 0 to 3 by index.
            listOf("31", "3174", "317401", "3174011001").forEachIndexed { level, id -> regions[level] = Region(id, id) }
            warrantyType = "Motor Bebek"; warrantyYear = "2019"
        }
        val nik = open<Activity>(LendMoneyLoanFormNikActivity.createIntent(app, "TN-11"))
        // An eight-digit NIK is refused on the screen itself, which stays open.
        assertEquals("NIK harus 16 angka", nik.fill("31740155"))
        assertFalse(nik.isFinishing)
        // Dewi's application LM-1002 is in process
        assertEquals(null, nik.fill("3174015505900001"))
        val confirmation = open<Activity>(LendMoneyConfirmationActivity.createIntent(app, "TN-11"))
        // Waits for the confirmation rows before submitting.
        confirmation.row("NIK")
        confirmation.findViewById<View>(R.id.btn_lend_money).performClick()
        assertEquals("Nasabah dengan NIK ini masih memiliki pengajuan yang diproses", confirmation.awaitText(R.id.snackbar_text))
        // The refused submission still keeps the NIK in the form.
        assertEquals("3174015505900001", form().nik)
    }

    @Test
    fun backOnTheAddressPicksThePreviousLevelAgainAndOnItsFirstPageLeaves() {
        GlobalContext.get().get<LoanForms>()["TN-11"] = LoanForm(LoanOffer("TN-11", "DanaMitra", "BPKB Motor", 6, 2.0, 280000.0), 1500000.0).apply {
            listOf("31", "3174", "317401", "3174011001").forEachIndexed { level, id -> regions[level] = Region(id, id) }
        }
        // With all four region levels already picked, the address screen opens on the street page,
        // step 4.
        val address = open<Activity>(LendMoneyLoanFormAddressActivity.createIntent(app, "TN-11"))
        val progress = address.findViewById<CustomProgress>(R.id.view_progress)
        assertEquals(4, progress.currentPosition)
        address.onBackPressed()
        // the street's page asks whether to leave, and the village is picked again beneath it
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // Dismissing the leave dialog leaves the screen on the last region level, step 3, which
        // lists its choices again.
        assertEquals(3, progress.currentPosition)
        assertEquals("Manggarai", address.row("Manggarai").findViewById<TextView>(R.id.tv_title).text.toString())
        address.onBackPressed()
        assertEquals(2, progress.currentPosition)
        // Going back from that level clears the levels from index 2 on and keeps the first two.
        assertEquals(listOf("31", "3174", null, null), form().regions.map { it?.id })
        address.onBackPressed()
        address.onBackPressed()
        // Two more backs reach the first level, step 0, and one more back there finishes the
        // screen.
        assertEquals(0, progress.currentPosition)
        address.onBackPressed()
        assertTrue(address.isFinishing)
    }
}
