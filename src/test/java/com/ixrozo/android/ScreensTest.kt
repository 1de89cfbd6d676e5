/*
 * Covers single screens and short chains outside the product flows: the blocked agent's appeal
 * with phone OTP and survey, the dormant detail, a pending agreement, verifications, the transfer
 * warning, the favourites editor, a bill inquiry, recorded debts and a web page's links. Screens
 * are opened with explicit intents or Robolectric controllers. Where one screen waits on another's
 * result, the test hands that result over itself with receiveResult. Some tests recreate or cycle
 * an activity to check that typed or picked values survive. Results are read back from the stub
 * server, local stores and the Koin container.
 */
package com.ixrozo.android

import app.core.data.preference.repository.UserPreferenceDataRepository
import org.koin.core.context.GlobalContext
import android.app.Activity
import android.view.ViewGroup
import app.pos.core.debt.presentation.model.Debtor
import com.ixrozo.android.home.activity.FavoriteActivity
import com.ixrozo.android.pos.debt.activity.POSDebtRecordActivity
import com.ixrozo.android.pos.debt.activity.POSDebtSuccessActivity
import com.ixrozo.android.recharge.RechargeRepository
import com.ixrozo.android.recharge.inquiry.presentation.activity.CheckInquiryActivity
import com.ixrozo.android.recharge.inquiry.presentation.activity.InquiryActivity
import com.ixrozo.core.local.preference.FavoriteIdsStore
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.agent.activity.DormantDetailActivity
import com.ixrozo.android.agent.activity.TermsAndConditionActivity
import com.ixrozo.android.form.appeal.activity.AppealFormActivity
import com.ixrozo.android.form.appeal.activity.AppealFormBlockedActivity
import com.ixrozo.android.form.group.activity.SurveyFormActivity
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.maintenance.presentation.WarningTransferSafecashActivity
import com.ixrozo.android.user.account.activity.OtpActivity
import com.ixrozo.android.verification.activity.VerificationActivity
import com.ixrozo.android.webview.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The screens that home and the blocked notice open, against the server stand-in. */
class ScreensTest : ServerTest() {

    /** The texts of the views [id] in the list's rows, once it has [rows] of them. */
    private fun RecyclerView.texts(rows: Int, id: Int) =
        await { children.toList().takeIf { it.size == rows } }.map { it.findViewById<TextView>(id).text.toString() }

    /**
     * Clicks the view with this id found under the receiver, which is usually an activity's decor
     * view.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun blockedAgentAppealsAfterVerifyingPhone() {
        val phone = "081311223344"
        val notice = open<AppealFormBlockedActivity>(Intent(app, AppealFormBlockedActivity::class.java))
        notice.window.decorView.tap(R.id.button)
        val appeal = open<AppealFormActivity>(started(notice))
        // The first option row, "Ya", leads on to phone verification.
        await { appeal.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) }.performClick() // "Ya"
        val request = started(appeal)
        val otp = open<OtpActivity>(request)
        otp.findViewById<EditText>(R.id.et_otp_phone).setText(phone)
        otp.window.decorView.tap(R.id.btn_otp_send)
        // The code field appears only after sending. It is filled with the last code the stub
        // server issued for this phone.
        await { otp.findViewById<EditText>(R.id.et_otp_code).takeIf { it.isShown } }.setText(StubServer.lastOtp(phone))
        otp.window.decorView.tap(R.id.btn_otp_verify)
        await { otp.isFinishing.takeIf { it } }
        // The OTP screen's result code and data are handed back to the appeal screen by hand, so
        // that the appeal can start the survey.
        shadowOf(appeal).receiveResult(request, shadowOf(otp).resultCode, shadowOf(otp).resultIntent)
        val form = Robolectric.buildActivity(SurveyFormActivity::class.java, started(appeal)).setup()
        // Only EditText views that are direct children of the question layout are collected.
        // ifEmpty turns an empty list into null, so await waits for the questions to be built.
        val fields = await { form.get().findViewById<LinearLayout>(R.id.ll_survey_questions).children.filterIsInstance<EditText>().toList().ifEmpty { null } }
        fields.forEachIndexed { i, field -> field.setText("jawaban $i") }
        // The activity is recreated before submitting, so the answers must survive the recreation
        // to reach the server.
        val survey = form.recreate().get() // the answers stay when the screen is made again
        survey.window.decorView.tap(R.id.btn_survey_submit)
        await { survey.isFinishing.takeIf { it } }
        // Answers are stored by field key in question order: the first field's text under
        // brilink_id and the second under reason, for form code APPEALLP.
        assertEquals(mapOf("brilink_id" to "jawaban 0", "reason" to "jawaban 1"), StubServer.answers(phone, "APPEALLP"))
    }

    @Test
    fun appealRefusalsKeepTheScreenAndSayWhy() {
        val otp = open<OtpActivity>(Intent(app, OtpActivity::class.java).putExtra("ACTION_TYPE", "appeal"))
        otp.findViewById<EditText>(R.id.et_otp_phone).setText("081311223344")
        otp.window.decorView.tap(R.id.btn_otp_send)
        // Sends a wrong code one above the issued one, wrapped to four digits: 0420 becomes 0421
        // and 9999 becomes 0000. This needs a numeric code to have been issued.
        await { otp.findViewById<EditText>(R.id.et_otp_code).takeIf { it.isShown } }.setText("%04d".format((StubServer.lastOtp("081311223344")!!.toInt() + 1) % 10000))
        otp.window.decorView.tap(R.id.btn_otp_verify)
        // A wrong code shows the snackbar and leaves the OTP screen open.
        assertEquals("Kode OTP salah" to false, otp.awaitText(R.id.snackbar_text) to otp.isFinishing)
        val survey = open<SurveyFormActivity>(SurveyFormActivity.createIntent(app, "APPEAL", "Formulir"))
        await { survey.findViewById<LinearLayout>(R.id.ll_survey_questions).getChildAt(0) }
        // Submitting with no answers is refused with the incomplete-survey message, and the form
        // stays open.
        survey.window.decorView.tap(R.id.btn_survey_submit)
        assertEquals(app.getString(R.string.error_survey_incomplete) to false, survey.awaitText(R.id.snackbar_text) to survey.isFinishing)
    }

    @Test
    fun dormantDetailShowsTargetAndHistory() {
        signIn("081234567890", "rahasia123")
        val detail = open<DormantDetailActivity>(DormantDetailActivity.createIntent(app))
        // The progress text tells the agent how many more transactions are needed.
        assertEquals("3x Transaksi Lagi", detail.awaitText(R.id.tv_achievement_progress))
        val history = detail.findViewById<RecyclerView>(R.id.rv_dormant_detail)
        // The history rows are read in list order: the first met its target and the second did
        // not.
        assertEquals(listOf("12 dari 10 transaksi", "4 dari 10 transaksi"), history.texts(2, R.id.tv_dormant_count))
        assertEquals(listOf("Tercapai", "Tidak tercapai"), history.texts(2, R.id.tv_dormant_result))
    }

    @Test
    fun dormantAgentIsWarnedAndSentToTransact() {
        // The second agent gets the warning text and a button that leads back to home.
        signIn("081298765432", "melati456")
        val detail = open<DormantDetailActivity>(DormantDetailActivity.createIntent(app))
        assertEquals("Akun agen akan dinonaktifkan apabila 3x berturut-turut tidak mencapai target. Pelajari lebih lanjut.", detail.awaitText(R.id.tv_achievement_status))
        detail.window.decorView.tap(R.id.btn_dormant_recharge)
        assertEquals(HomeActivity::class.java.name, started(detail).component?.className)
    }

    @Test
    fun acceptingPendingAgreementClosesItsScreen() {
        val phone = "081298765432"
        signIn(phone, "melati456")
        // Opening home for this agent starts the terms screen for the pending agreement. That
        // started intent is what gets opened here.
        val terms = open<TermsAndConditionActivity>(started(open(HomeActivity.createIntent(app))))
        // Waits until the agreement text has been loaded into the web view before accepting.
        await { shadowOf(terms.findViewById<WebView>(R.id.wvContent)).lastLoadDataWithBaseURL }
        terms.window.decorView.tap(R.id.bAccept)
        await { terms.isFinishing.takeIf { it } }
        // The server records the accepted agreement under the agent's phone.
        assertEquals(setOf("kemitraan"), StubServer.acceptedAgreements(phone))
        // no longer pending: home, opened again, does not ask again
        assertEquals(emptyList<String>(), GlobalContext.get().get<UserPreferenceDataRepository>().user?.pendingAgreements)
    }

    @Test
    fun verificationListShowsAgentsVerificationsAndOpensOnlyActionableOnes() {
        signIn("081234567890", "rahasia123")
        // Lists two verifications with their statuses. Only the unverified one opens a step.
        val screen = open<VerificationActivity>(VerificationActivity.createIntent(app))
        val list = screen.findViewById<RecyclerView>(R.id.verificationRecyclerView)
        assertEquals(listOf("Verifikasi Identitas", "Verifikasi Toko"), list.texts(2, R.id.tv_verification_title))
        assertEquals(listOf("Terverifikasi", "Belum diverifikasi"), list.texts(2, R.id.tv_verification_status))
        list.getChildAt(0).performClick() // verified: nothing to do
        // A null next intent proves the verified row started nothing.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        list.getChildAt(1).performClick() // new: its document step
        // The new verification's row passes its code to the step it opens.
        assertEquals("ver-2", started(screen).getStringExtra("VERIFICATION_CODE"))
    }

    @Test
    fun transferWarningSendsToTheTransferAppOrCloses() {
        val warning = open<WarningTransferSafecashActivity>(WarningTransferSafecashActivity.createIntent(app))
        warning.window.decorView.tap(R.id.btn_warning_download)
        // The download button starts an intent whose data is a store link.
        assertEquals("market://details?id=com.safecash.transferapp", started(warning).dataString)
        warning.window.decorView.tap(R.id.detail_warning_batal)
        // Cancel finishes the screen.
        assertEquals(true, warning.isFinishing)
    }

    @Test
    fun favoritesEditorShowsThePicksAndSavesThemInTheirOrder() {
        signIn("081234567890", "rahasia123")
        // Seeds the store with a single saved id before the editor opens.
        FavoriteIdsStore(app).saveFavoriteIds("data")
        val screen = Robolectric.buildActivity(FavoriteActivity::class.java, FavoriteActivity.createIntent(app)).setup()
        val editor = screen.get()
        // The grid starts with the one saved pick.
        assertEquals(listOf("Paket Data"), editor.findViewById<RecyclerView>(R.id.favoritesGrid).texts(1, android.R.id.text1))
        // The second child of the first selected-list row is the control that adds the "Pulsa"
        // pick.
        await { (editor.findViewById<RecyclerView>(R.id.selectedList).getChildAt(0) as? ViewGroup)?.getChildAt(1) }.performClick() // "Pulsa"
        // Pause, stop and restart without recreation: the unsaved pick must still be shown
        // afterwards.
        screen.pause().stop().restart().start().resume() // the screen goes off and on again: the unsaved pick stays
        // Waits for the state_loading view to go away before the grid is read again.
        await { editor.findViewById<View>(R.id.cl_main).takeIf { it.findViewWithTag<View>("state_loading") == null } }
        assertEquals(listOf("Paket Data", "Pulsa"), editor.findViewById<RecyclerView>(R.id.favoritesGrid).texts(2, android.R.id.text1))
        editor.window.decorView.tap(R.id.confirmButton)
        // Confirming saves the ids in pick order, joined with a comma and a space, and returns
        // RESULT_OK.
        assertEquals("data, mobile" to Activity.RESULT_OK, FavoriteIdsStore(app).getFavoriteIds() to shadowOf(editor).resultCode)
    }

    @Test
    fun inquiryShowsTheBillAndGoesOnToItsConfirmation() {
        signIn("081234567890", "rahasia123")
        // Gets a real inquiry id from the repository. blockingFirst waits for the first value that
        // the inquiry emits.
        val bill = GlobalContext.get().get<RechargeRepository>().inquiry("electricity_postpaid", "530012345678", "PLNPOST", "PLNPOST").blockingFirst()
        val inquiry = open<InquiryActivity>(InquiryActivity.createIntent(app, bill.id, "postpaid", "electricity_postpaid", "PLNPOST"))
        assertEquals("Rp 248.000", inquiry.awaitText(R.id.text_view_total_payment))
        inquiry.window.decorView.tap(R.id.buttonContinue)
        val check = started(inquiry)
        // Continuing passes the same inquiry id on to the check screen.
        assertEquals(CheckInquiryActivity::class.java.name to bill.id, check.component?.className to check.getStringExtra("INQUIRY_ID"))
    }

    @Test
    fun recordedDebtOpensItsSuccessAndReturnsOnceItIsDone() {
        signIn("081234567890", "rahasia123")
        // The debtor is passed in as an extra and the amount is typed, so saving starts the
        // success screen with that amount.
        val record = open<POSDebtRecordActivity>(Intent(app, POSDebtRecordActivity::class.java).putExtra("DEBTOR", Debtor(301, "Siti Aminah", "081355500022")))
        record.findViewById<EditText>(R.id.et_amount).setText("25000")
        record.window.decorView.tap(R.id.tv_save)
        val success = started(record)
        assertEquals(POSDebtSuccessActivity::class.java.name to 25000.0, success.component?.className to success.getDoubleExtra("AMOUNT", 0.0))
        // The success screen's RESULT_OK is handed back by hand. That alone must make the record
        // screen finish with RESULT_OK.
        shadowOf(record).receiveResult(success, Activity.RESULT_OK, null)
        assertEquals(true to Activity.RESULT_OK, record.isFinishing to shadowOf(record).resultCode)
    }

    @Test
    fun webPageLinkToAnAppWithoutItsWebLinkKeepsThePageForTheBrowser() {
        val url = app.getString(R.string.url_about)
        val page = open<BaseWebViewActivity>(BaseWebViewActivity.createIntent(app, "Tentang Kami", url))
        val web = page.findViewById<WebView>(R.id.webview)
        // Hands the client a link with the intent scheme, as the engine would pass on a tapped
        // link.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "intent://open/#Intent;scheme=mitra;end") // a tapped link, as the engine hands it over
        shadowOf(page).clickMenuItem(R.id.action_open_in_browser)
        // The browser menu still opens the page's own URL, so the intent link did not replace it.
        assertEquals(Intent.ACTION_VIEW to url, started(page).let { it.action to it.dataString })
    }
}
