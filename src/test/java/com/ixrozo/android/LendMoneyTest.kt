package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.lendmoney.fragment.LendMoneySubmissionListFragment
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
import org.robolectric.shadows.ShadowLooper.shadowMainLooper
import shared.data.entity.lendmoney.model.LoanOffer
import shared.data.entity.lendmoney.model.Region
import java.time.Duration

class LendMoneyTest : ServerTest() {

    private fun Activity.rows() = await { findViewById<RecyclerView>(R.id.rv_lend_money)?.children?.toList()?.ifEmpty { null } }

    /** The row [title], the list laid out and scrolled down as a user looks for it. */
    private fun Activity.row(title: String) = await {
        val lists = generateSequence(listOf(window.decorView)) { level -> level.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().filter { it.id == R.id.rv_lend_money && it.isShown }.toList()
        lists.flatMap { it.children.toList() }.firstOrNull { it.findViewById<TextView>(R.id.tv_title).text == title }
            ?: null.also { shadowMainLooper().idleFor(Duration.ofMillis(20)); lists.forEach { list -> list.scrollBy(0, list.height / 2) } }
    }

    /** Taps the row [title] and opens what it starts. */
    private fun <A : Activity> Activity.tap(title: String): A {
        row(title).performClick()
        return open(started(this))
    }

    /** Types [text] into the one-field form and sends it; what is wrong with it, if anything. */
    private fun Activity.fill(text: String): String? {
        await { findViewById<EditText>(R.id.et_lend_money_field) }.setText(text)
        findViewById<View>(R.id.btn_lend_money_next).performClick()
        return findViewById<TextView>(R.id.tv_lend_money_error).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    private fun form(): LoanForm = GlobalContext.get().get<LoanForms>().values.single()

    @Test
    fun aWrongNikIsAskedAgainAndACustomerWithAnApplicationInProcessIsRefused() {
        signIn("081298765432", "melati456")
        GlobalContext.get().get<LoanForms>()["TN-11"] = LoanForm(LoanOffer("TN-11", "DanaMitra", "BPKB Motor", 6, 2.0, 280000.0), 1500000.0).apply {
            name = "Dewi Lestari"; phoneNumber = "081377788899"; email = "dewi@contoh.id"; occupation = "Guru"; street = "Jl. Tebet Raya 5"
            listOf("31", "3174", "317401", "3174011001").forEachIndexed { level, id -> regions[level] = Region(id, id) }
            warrantyType = "Motor Bebek"; warrantyYear = "2019"
        }
        val nik = open<Activity>(LendMoneyLoanFormNikActivity.createIntent(app, "TN-11"))
        assertEquals("NIK harus 16 angka", nik.fill("31740155"))
        assertFalse(nik.isFinishing)
        // Dewi's application LM-1002 is in process
        assertEquals(null, nik.fill("3174015505900001"))
        val confirmation = open<Activity>(LendMoneyConfirmationActivity.createIntent(app, "TN-11"))
        confirmation.rows()
        confirmation.findViewById<View>(R.id.btn_lend_money).performClick()
        assertEquals("Nasabah dengan NIK ini masih memiliki pengajuan yang diproses", confirmation.awaitText(R.id.snackbar_text))
        assertEquals("3174015505900001", form().nik)
    }

    @Test
    fun backOnTheAddressPicksThePreviousLevelAgainAndOnItsFirstPageLeaves() {
        GlobalContext.get().get<LoanForms>()["TN-11"] = LoanForm(LoanOffer("TN-11", "DanaMitra", "BPKB Motor", 6, 2.0, 280000.0), 1500000.0).apply {
            listOf("31", "3174", "317401", "3174011001").forEachIndexed { level, id -> regions[level] = Region(id, id) }
        }
        val address = open<Activity>(LendMoneyLoanFormAddressActivity.createIntent(app, "TN-11"))
        val progress = address.findViewById<CustomProgress>(R.id.view_progress)
        assertEquals(4, progress.currentPosition)
        address.onBackPressed()
        // the street's page asks whether to leave, and the village is picked again beneath it
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(3, progress.currentPosition)
        assertEquals("Manggarai", address.row("Manggarai").findViewById<TextView>(R.id.tv_title).text.toString())
        address.onBackPressed()
        assertEquals(2, progress.currentPosition)
        assertEquals(listOf("31", "3174", null, null), form().regions.map { it?.id })
        address.onBackPressed()
        address.onBackPressed()
        assertEquals(0, progress.currentPosition)
        address.onBackPressed()
        assertTrue(address.isFinishing)
    }
}
