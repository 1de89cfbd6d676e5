package com.ixrozo.android

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import java.io.File
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.ixrozo.android.base.thirdparty.IxrozoFirebaseMessagingService
import com.ixrozo.android.notification.presentation.activity.NotifDetailActivity
import com.ixrozo.android.splash.presentation.activity.SplashActivity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpCategoryActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpMainActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpQuestionActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpTicketDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.SelfhelpRoutes

/** The help center, the inbox and notifications, against the server stand-in. */
class SelfhelpTest : ServerTest() {

    private val phone = "081234567890"

    /** The row of [list] whose title is [title], once shown. */
    private fun RecyclerView.row(title: String): View =
        await { (0 until childCount).map { getChildAt(it) }.find { it.findViewById<TextView>(R.id.tv_title)?.text == title } }

    @Test
    fun customerServiceActionLeadsThroughCategoriesToAnArticleAndItsVote() {
        signIn(phone, "rahasia123")
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        await { home.findViewById<View>(R.id.tv_customer_service) }.performClick()
        val main = open<SelfhelpMainActivity>(started(home))
        main.findViewById<View>(R.id.buttonHelpCategory).performClick()
        val categories = open<SelfhelpCategoryActivity>(started(main))
        categories.findViewById<RecyclerView>(R.id.rv_category).row("Pulsa & Paket Data").performClick()
        val section = open<SelfhelpQuestionActivity>(started(categories))
        assertEquals("Pulsa & Paket Data", section.title)
        section.findViewById<ViewPager>(R.id.vp_section).currentItem = 1 // "informasi"
        val questions = await { section.supportFragmentManager.fragments.getOrNull(1)?.view?.findViewById<RecyclerView>(R.id.rv_question) }
        questions.row("Cara menjual paket data").performClick()
        val article = open<SelfhelpArticleActivity>(started(section))
        assertEquals("Cara menjual paket data", article.awaitText(R.id.titleWebView))
        await { article.findViewById<View>(R.id.layoutThumbsUp).takeIf { it.isShown } }.performClick()
        assertTrue(started(article).component!!.className.endsWith("SelfhelpArticleFeedbackSuccessActivity"))
        assertEquals(listOf("1002" to "up"), SelfhelpRoutes.votes(phone).map { it.articleId to it.vote })
    }

    @Test
    fun problemArticleOffersContactForItsSectionAndAVotedArticleNoMoreVotes() {
        signIn(phone, "rahasia123")
        val problem = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1003", "", ""))
        assertEquals("Token Listrik PLN", await { problem.findViewById<TextView>(R.id.articleTitle).text.toString().takeIf { it != "Hubungi Kami" } })
        assertTrue(problem.findViewById<View>(R.id.linear_detail).isShown)
        val info = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1004", "", ""))
        await { info.findViewById<View>(R.id.layoutThumbsDown).takeIf { it.isShown } }.performClick()
        started(info)
        val again = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1004", "", ""))
        assertEquals("Terima kasih atas masukan Anda!", await { again.findViewById<TextView>(R.id.textVoteDone).text.toString().takeIf { it.startsWith("Terima") } })
        assertEquals(View.GONE, again.findViewById<View>(R.id.linear_voting_button).visibility)
    }

    @Test
    fun inboxListsNotificationsAndTicketsAndOpensThem() {
        signIn(phone, "rahasia123")
        val home = open<HomeActivity>(HomeActivity.createIntent(app, app.resources.getInteger(R.integer.bottom_nav_index_notif)))
        await { home.findViewById<RecyclerView>(R.id.rv_inbox) }.row("Promo pulsa akhir bulan").performClick()
        val detail = open<NotifDetailActivity>(started(home))
        assertEquals("Promo pulsa akhir bulan", detail.awaitText(R.id.text_view_notif_title))
        assertEquals("20 Jun 2020, 09:00", detail.awaitText(R.id.text_view_notif_caption))
        detail.findViewById<View>(R.id.linear_layout_more_detail).performClick()
        assertEquals("ixrozo://help", started(detail).data.toString())
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        home.findViewById<RecyclerView>(R.id.rv_inbox).row("Pulsa belum masuk - Order 8001 · Diproses").performClick()
        assertEquals("5001", started(home).getStringExtra("TICKET_ID"))
    }

    @Test
    fun pushMessageShowsANotificationWhoseLinkOpensItsScreenAndTheTokenReachesTheServer() {
        signIn(phone, "rahasia123")
        val service = Robolectric.buildService(IxrozoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("agent@push").addData("deeplink", "ixrozo://notification?id=11")
            .addData("notification_title", "Promo pulsa akhir bulan").addData("notification_text", "Cashback 2%").build())
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val shown = manager.allNotifications.single()
        assertEquals("Promo pulsa akhir bulan", shown.extras.getString("android.title"))
        val link = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals("ixrozo://notification?id=11", link.data.toString())
        val splash = open<SplashActivity>(Intent(link).setClass(app, SplashActivity::class.java))
        assertEquals(11, started(splash).getIntExtra("NOTIFICATION_ID", -1))
        assertEquals(HomeActivity::class.java.name, started(splash).component!!.className)
        service.onNewToken("token-abc")
        assertEquals("token-abc", await { SelfhelpRoutes.deviceToken(phone) })
    }

    @Test
    fun ticketTakesAReplyWithAnAttachmentAndASolvedOneARating() {
        signIn(phone, "rahasia123")
        val ticket = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5001"))
        assertEquals("Pulsa belum masuk", ticket.awaitText(R.id.tv_toolbar_title))
        await { ticket.findViewById<LinearLayout>(R.id.ll_comments).takeIf { it.childCount == 4 } }
        ticket.findViewById<View>(R.id.iv_attach).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_choose_file).performClick()
        val file = File(app.filesDir, "bukti.pdf").apply { writeText("struk") }
        shadowOf(ticket).receiveResult(started(ticket), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(1, ticket.findViewById<LinearLayout>(R.id.ll_attachments).childCount)
        ticket.findViewById<EditText>(R.id.et_reply).setText("Sudah saya cek, belum masuk")
        ticket.findViewById<View>(R.id.iv_send).performClick()
        await { ticket.findViewById<LinearLayout>(R.id.ll_comments).takeIf { it.childCount == 6 } }
        val reply = SelfhelpRoutes.ticket(phone, "5001")!!.comments.last()
        assertEquals("<p>Sudah saya cek, belum masuk</p>" to 1, reply.htmlBody to reply.uploads.size)
        assertEquals(0, ticket.findViewById<LinearLayout>(R.id.ll_attachments).childCount)

        val solved = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5002"))
        await { solved.findViewById<View>(R.id.tv_agree).takeIf { it.isShown } }.performClick()
        started(solved)
        assertEquals("good", SelfhelpRoutes.ticket(phone, "5002")!!.rating)
        val again = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5002"))
        await { again.findViewById<View>(R.id.tv_agree).takeIf { it.visibility == View.GONE && again.findViewById<View>(R.id.ll_satisfaction).isShown } }
        assertEquals(View.GONE, again.findViewById<View>(R.id.cl_reply).visibility)
    }
}
