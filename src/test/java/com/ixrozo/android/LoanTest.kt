/*
 * Tests the agent credit screens against the stubbed server routes: applying through dashboard,
 * landing, nominal and tenor, provider and confirmation; the mutation list and detail; scheme
 * terms; paying the running credit; applying with the document survey; and the customer loans
 * list. The first user has nothing running and applies. The second pays a running credit and owns
 * the customer loans. Each flow moves on by clicking and opening the intent the previous screen
 * started. Server effects are read back from LoanRoutes.applications and OrderRoutes balances.
 * rows() and options() return null while their lists are short or empty, so await gets no result
 * until the views exist.
 */
package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.base.LottieActivity
import androidx.viewpager.widget.ViewPager
import app.feature.core.lendmoney.fragment.LendMoneySubmissionListFragment
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionActivity
import com.ixrozo.android.lendmoney.activity.LendMoneySubmissionDetailActivity
import com.ixrozo.android.loan.activity.LoanConfirmationActivity
import com.ixrozo.android.loan.activity.LoanDashboardActivity
import com.ixrozo.android.loan.activity.LoanDocumentActivity
import com.ixrozo.android.loan.activity.LoanLandingActivity
import com.ixrozo.android.loan.activity.LoanMutationActivity
import com.ixrozo.android.loan.activity.LoanMutationDetailActivity
import com.ixrozo.android.loan.activity.LoanPaymentSuccessActivity
import com.ixrozo.android.loan.activity.LoanPaymentUnsubscribeActivity
import com.ixrozo.android.loan.activity.LoanProviderChooserActivity
import com.ixrozo.android.loan.activity.LoanTenorAndNominalActivity
import com.ixrozo.android.loan.activity.LoanTermsAndConditionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.LoanRoutes
import stubs.server.OrderRoutes
import stubs.server.StubServer
import app.common.core.loan.model.ResubscribeRequest
import app.module.main.verification.VerificationFormRepository
import com.ixrozo.android.loan.api.LoanfazzApi
import org.koin.core.context.GlobalContext

/** The agent credit: its dashboard, applying, its texts and its mutations, against the server stand-in. */
class LoanTest : ServerTest() {

    /**
     * Returns the list's bound children once at least [rows] exist, so an index below [rows] is
     * always there to read.
     */
    private fun Activity.rows(id: Int, rows: Int) = await { findViewById<RecyclerView>(id)?.children?.toList()?.takeIf { it.size >= rows } }

    /**
     * The same options layout holds the nominals first and the tenors once a nominal is picked.
     */
    private fun Activity.options() = await { findViewById<LinearLayout>(R.id.ll_options)?.children?.toList()?.ifEmpty { null } }

    @Test
    fun agentAppliesForCreditThroughNominalTenorProviderAndConfirmation() {
        signIn("081234567890", "rahasia123")
        val dashboard = open<LoanDashboardActivity>(LoanDashboardActivity.intent(app))
        // Awaits an enabled submit button before its label is checked and it is clicked.
        val submit = await { dashboard.findViewById<Button>(R.id.btnSubmit).takeIf { it.isEnabled } }
        assertEquals("AJUKAN", submit.text.toString())
        submit.performClick()
        val landing = open<LoanLandingActivity>(started(dashboard))
        landing.findViewById<View>(R.id.tv_apply).performClick()
        val steps = open<LoanTenorAndNominalActivity>(started(landing))
        val nominals = steps.options()
        assertEquals(listOf("Rp 500.000", "Rp 1.000.000", "Rp 2.000.000"), nominals.map { (it as TextView).text.toString() })
        // Picking the lowest nominal replaces the options with its tenors.
        nominals[0].performClick()
        // the longest tenor only from Rp 1.000.000 on
        val tenors = await { steps.options().takeIf { (it[0] as TextView).text.endsWith("Hari") } }
        assertEquals(listOf("14 Hari", "30 Hari"), tenors.map { (it as TextView).text.toString() })
        tenors[1].performClick()
        val chooser = open<LoanProviderChooserActivity>(started(steps))
        // The second provider row is PRV-2, as the recorded application below shows.
        chooser.rows(R.id.rv_provider, 2)[1].performClick()
        chooser.findViewById<Button>(R.id.btn_pay).performClick()
        val confirmation = open<LoanConfirmationActivity>(started(chooser))
        // Waits for the confirmation rows before agreeing and submitting.
        confirmation.rows(R.id.recyclerViewConfirmation, 3)
        confirmation.findViewById<CheckBox>(R.id.checkBoxAgreement).isChecked = true
        confirmation.findViewById<Button>(R.id.buttonSubmit).performClick()
        // A missing loan code is refused before anything is sent, so no application is recorded
        // for this attempt.
        assertEquals("Kode pinjaman wajib diisi", confirmation.awaitText(R.id.snackbar_text))
        confirmation.findViewById<EditText>(R.id.editTextLoanCode).setText("AGN-1001")
        confirmation.findViewById<Button>(R.id.buttonSubmit).performClick()
        assertEquals(LottieActivity::class.java.name, started(confirmation).component!!.className)
        // The application records user, provider, tenor in days and nominal, all as strings.
        assertEquals(listOf(listOf("081234567890", "PRV-2", "30", "500000")), LoanRoutes.applications)
        val again = open<LoanDashboardActivity>(LoanDashboardActivity.intent(app))
        // With the application in process, a new dashboard shows the processed-credit empty state.
        assertEquals(app.getString(R.string.label_loan_processed_credit), again.awaitText(R.id.tv_state_empty_description))
    }

    @Test
    fun mutationsListAndTheirDetails() {
        signIn("081234567890", "rahasia123")
        val list = open<LoanMutationActivity>(LoanMutationActivity.createIntent(app))
        val rows = list.rows(R.id.rv_list, 2)
        // The second mutation is an outgoing 510,000, whose detail lists a 10,000 line in its
        // second row.
        assertEquals("- Rp 510.000", rows[1].findViewById<TextView>(R.id.tv_amount).text.toString())
        rows[1].findViewById<View>(R.id.tv_detail).performClick()
        val detail = open<LoanMutationDetailActivity>(started(list))
        val details = detail.rows(R.id.recycler_view, 2)
        assertEquals("Rp 10.000", details[1].findViewById<TextView>(R.id.tv_value).text.toString())
        // An unknown mutation id leads to the retry state.
        val unknown = open<LoanMutationDetailActivity>(LoanMutationDetailActivity.createIntent(app, "MUT-9"))
        await { unknown.findViewById<View>(R.id.btn_state_retry) }
    }

    @Test
    fun schemeTermsAcceptedOnlyOnceAgreedAndUnknownSchemeOffersRetry() {
        signIn("081234567890", "rahasia123")
        val terms = open<LoanTermsAndConditionActivity>(LoanTermsAndConditionActivity.createIntent(app, "PRV-1", false))
        // The button is taken only once the disclaimer text has loaded, so its disabled state is
        // read with the terms already shown.
        val accept = await { terms.findViewById<Button>(R.id.acceptButton).takeIf { terms.findViewById<TextView>(R.id.disclaimerLabel).text.isNotEmpty() } }
        assertEquals(false, accept.isEnabled)
        // Clicking the checkbox's layout ticks it, which enables accept.
        terms.findViewById<View>(R.id.layoutCb).performClick()
        accept.performClick()
        // Accepting finishes with RESULT_OK for whatever screen asked for the terms.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        val unknown = open<LoanTermsAndConditionActivity>(LoanTermsAndConditionActivity.createIntent(app, "PRV-9", false))
        await { unknown.findViewById<View>(R.id.btn_state_retry) }
    }

    @Test
    fun runningCreditIsPaidFromTheDashboardOnceAndASecondPaymentIsRefused() {
        signIn("081298765432", "melati456")
        val dashboard = open<LoanDashboardActivity>(LoanDashboardActivity.intent(app))
        val pay = await { dashboard.findViewById<Button>(R.id.btnSubmit).takeIf { it.isEnabled } }
        // pay is enabled before the statement is bound; its click is attached with the statement
        dashboard.awaitText(R.id.tv_plans_id)
        pay.performClick()
        val bill = open<LoanPaymentUnsubscribeActivity>(started(dashboard))
        // 750.000 used + 15.000 admin + 2 days late at 1.000
        assertEquals("767.000", bill.awaitText(R.id.text_view_total_payment))
        // A second bill screen is opened from the same intent before paying, so it still holds the
        // unpaid bill.
        val payTwice = open<LoanPaymentUnsubscribeActivity>(bill.intent)
        bill.findViewById<Button>(R.id.payButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val success = started(bill)
        assertEquals(LoanPaymentSuccessActivity::class.java.name, success.component!!.className)
        // The success screen is told the agent is eligible again.
        assertEquals(true, success.getBooleanExtra("ELIGIBLE", false))
        // The bill is paid from the user's balance: 1,000,000 − 767,000 = 233,000 left.
        assertEquals(1_000_000.0 - 767_000.0, OrderRoutes.balance(StubServer.user("081298765432")), 0.0)
        // the mutation of the payment is dated the day it was paid
        val mutations = open<LoanMutationActivity>(LoanMutationActivity.createIntent(app)).rows(R.id.rv_list, 3)
        // The expected date is today in UTC+7, formatted for the Indonesian locale as day, short
        // month and year.
        assertEquals(java.time.LocalDate.now(java.time.ZoneOffset.ofHours(7)).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale("id", "ID"))),
            mutations[2].findViewById<TextView>(R.id.tv_date).text.toString())
        // Paying the already paid credit from the second screen is refused with the general error.
        payTwice.findViewById<Button>(R.id.payButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(app.getString(R.string.error_general), payTwice.awaitText(R.id.snackbar_text))
    }

    @Test
    fun agentUnknownToTheProviderAppliesWithTheSurveyAndARefusedNikIsAskedAgain() {
        signIn("081298765432", "melati456")
        val koin = GlobalContext.get()
        // the running credit paid, then nominal and tenor chosen: what the dashboard and the provider screen did
        koin.get<LoanfazzApi>().run { resubscribe(ResubscribeRequest(true)).blockingFirst(); getProvider("30", "500000").blockingFirst() }
        val confirmation = open<LoanConfirmationActivity>(LoanConfirmationActivity.createIntent(app, "PRV-1", "DanaMitra"))
        // The documents screen is built with a controller so that it can be paused and resumed
        // below.
        val controller = Robolectric.buildActivity(LoanDocumentActivity::class.java, started(confirmation)).setup()
        val documents = controller.get()
        val rows = documents.rows(R.id.rv_group, 2)
        // The survey's second group is the bank account.
        assertEquals("Rekening Bank", rows[1].findViewById<TextView>(R.id.tv_field_title).text.toString())
        val submit = documents.findViewById<View>(R.id.btn_submit)
        // Submit stays disabled while the survey is unanswered.
        assertEquals(false, submit.isEnabled)
        val form = koin.get<VerificationFormRepository>()
        // Answers go straight into the repository by field id; field 11, the owner's NIK, gets
        // only eight digits here so that the server refuses it.
        mapOf(11 to "31740112", 12 to "Warung Siti", 21 to "1234567890").forEach { (id, text) -> form.answer(id, text) }
        // Pausing and resuming the screen makes it show the repository's answers, after which
        // submit becomes enabled.
        controller.pause().resume()
        await { submit.takeIf { it.isEnabled } }.performClick()
        // Submit first asks for the terms, for a result.
        val terms = shadowOf(documents).nextStartedActivityForResult
        assertEquals(LoanTermsAndConditionActivity::class.java.name, terms.intent.component!!.className)
        shadowOf(documents).receiveResult(terms.intent, Activity.RESULT_OK, null)
        // Accepting the terms sends the survey; the server refuses the short NIK, and the error is
        // set on field 11.
        assertEquals("NIK Pemilik harus 16 angka", documents.awaitText(R.id.snackbar_text))
        await { form.errors[11] }
        // With a 16-digit NIK, accepting the terms again sends the application.
        form.answer(11, "3174011203850002")
        shadowOf(documents).receiveResult(terms.intent, Activity.RESULT_OK, null)
        // (the terms were started for a result, and stay among the started ones)
        assertEquals(LottieActivity::class.java.name, await { started(documents).component!!.className.takeIf { it != terms.intent.component!!.className } })
        assertEquals(listOf(listOf("081298765432", "PRV-1", "30", "500000")), LoanRoutes.applications)
    }

    @Test
    fun customerLoansAreListedWithTheirCollateralAndDetailAndAnUnknownOneOffersRetry() {
        signIn("081298765432", "melati456")
        val hub = open<LendMoneySubmissionActivity>(LendMoneySubmissionActivity.createIntent(app))
        // The hub's first page lists the collaterals.
        assertEquals("BPKB Motor", hub.rows(R.id.rv_lend_money, 3)[0].findViewById<TextView>(R.id.tv_title).text.toString())
        // Paging to the second page creates the submissions list fragment, whose view is then
        // awaited.
        hub.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val list = await { hub.supportFragmentManager.fragments.filterIsInstance<LendMoneySubmissionListFragment>().firstOrNull()?.view }
        val loans = await { list.findViewById<RecyclerView>(R.id.rv_lend_money).children.toList().takeIf { it.size == 2 } }
        // The second of the two loans is opened.
        loans[1].performClick()
        val detail = open<LendMoneySubmissionDetailActivity>(started(hub))
        // Rp 3.000.000 over 6 months at 2% a month
        assertEquals("Rp 560.000", detail.rows(R.id.rv_lend_money, 7)[6].findViewById<TextView>(R.id.tv_value).text.toString())
        // An unknown loan id leads to the retry state.
        val unknown = open<LendMoneySubmissionDetailActivity>(LendMoneySubmissionDetailActivity.createIntent(app, "LM-9"))
        await { unknown.findViewById<View>(R.id.btn_state_retry) }
    }
}
