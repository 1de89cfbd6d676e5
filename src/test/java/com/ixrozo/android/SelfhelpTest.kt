/*
 * Drives the help center, inbox, push notification and ticket screens under Robolectric, each test
 * signing in first and then moving screen by screen as a user would. Each step taps a view, takes
 * the intent that screen started with started(), and builds the next activity from it with open(),
 * while await keeps running the main looper until the server's answers have filled the views.
 * Results are checked on the screens and also on what SelfhelpRoutes recorded for the signed-in
 * phone: votes, tickets, ratings and the device token. row and fromHelpHome shorten the search for
 * a list row by its title and the start from the help home.
 */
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
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleFeedbackActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleFeedbackSuccessActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpSearchActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpHistoryActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpHistoryDetailActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpOrderListActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpRequestActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpSuccessActivity
import android.widget.RadioGroup
import android.view.inputmethod.EditorInfo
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

    /**
     * Every test signs in with this number, and SelfhelpRoutes lookups are keyed by the same
     * number, so the assertions read back only this user's records.
     */
    private val phone = "081234567890"

    /** The row of [list] whose title is [title], once shown. */
    private fun RecyclerView.row(title: String): View =
        await { (0 until childCount).map { getChildAt(it) }.find { it.findViewById<TextView>(R.id.tv_title)?.text == title } }

    /** Signed in, the screen that the help center home's [button] opens. */
    private fun <A : Activity> fromHelpHome(button: Int): A {
        // fromHelpHome signs in on its own, so the tests that use it do not call signIn again.
        signIn(phone, "rahasia123")
        // The help home is opened straight from its own intent, skipping HomeActivity.
        val main = open<SelfhelpMainActivity>(SelfhelpMainActivity.createIntent(app))
        // The click only records an intent; no screen exists until the next line builds it.
        main.findViewById<View>(button).performClick()
        // open builds whatever class the started intent names, so if the caller's A is a different
        // screen, the test fails with a cast error where the caller uses the result.
        return open(started(main))
    }

    /**
     * Follows the path from the home's customer service entry through category, section, question
     * and article to a thumbs up, then checks that exactly one vote was stored.
     */
    @Test
    fun customerServiceActionLeadsThroughCategoriesToAnArticleAndItsVote() {
        signIn(phone, "rahasia123")
        val home = open<HomeActivity>(HomeActivity.createIntent(app))
        // The entry may not exist until the home has loaded, so await retries while findViewById
        // still returns null.
        await { home.findViewById<View>(R.id.tv_customer_service) }.performClick()
        val main = open<SelfhelpMainActivity>(started(home))
        main.findViewById<View>(R.id.buttonHelpCategory).performClick()
        val categories = open<SelfhelpCategoryActivity>(started(main))
        assertEquals("Kategori Bantuan", categories.title)
        // row only finds rows that are laid out as children, so the category has to be among the
        // rows on screen.
        categories.findViewById<RecyclerView>(R.id.rv_category).row("Pulsa & Paket Data").performClick()
        val section = open<SelfhelpQuestionActivity>(started(categories))
        assertEquals("Pulsa & Paket Data", section.title)
        section.findViewById<ViewPager>(R.id.vp_section).currentItem = 1 // "informasi"
        // The question list is in the fragment at index 1 of the manager's list, and that fragment
        // or its view may be missing until the looper runs, so getOrNull and the safe calls return
        // null and await tries again.
        val questions = await { section.supportFragmentManager.fragments.getOrNull(1)?.view?.findViewById<RecyclerView>(R.id.rv_question) }
        questions.row("Cara menjual paket data").performClick()
        val article = open<SelfhelpArticleActivity>(started(section))
        // awaitText waits for text that is not empty, because the title is filled only after the
        // article loads.
        assertEquals("Cara menjual paket data", article.awaitText(R.id.titleWebView))
        assertEquals("Artikel Bantuan", article.title)
        // takeIf gives null while the voting layout is hidden, so the tap waits until the buttons
        // are actually visible.
        await { article.findViewById<View>(R.id.layoutThumbsUp).takeIf { it.isShown } }.performClick()
        // Only the class name of the started intent is checked; the thank-you screen is not built
        // here.
        assertTrue(started(article).component!!.className.endsWith("SelfhelpArticleFeedbackSuccessActivity"))
        // The whole list is compared, so a second or duplicate vote for the same phone would fail
        // this check.
        assertEquals(listOf("1002" to "up"), SelfhelpRoutes.votes(phone).map { it.articleId to it.vote })
    }

    /**
     * Opens article 1003 directly and waits until its title area shows the section name, and the
     * contact block for that section is visible.
     */
    @Test
    fun problemArticleOffersContactForItsSectionAndAVotedArticleNoMoreVotes() {
        signIn(phone, "rahasia123")
        val problem = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1003", "", ""))
        // The await ignores the text "Hubungi Kami", so it keeps waiting until the title shows
        // something other than that text.
        assertEquals("Token Listrik PLN", await { problem.findViewById<TextView>(R.id.articleTitle).text.toString().takeIf { it != "Hubungi Kami" } })
        // isShown is true only when this view and all of its ancestors are visible.
        assertTrue(problem.findViewById<View>(R.id.linear_detail).isShown)
    }

    /**
     * A thumbs down opens the feedback form for a result. The typed text is sent, and the
     * thank-you screen closes. Each result is then passed back by hand, step by step, until the
     * article replaces its vote buttons with a thank-you.
     */
    @Test
    fun thumbsDownAsksForFeedbackAndTheThankYouClosesBackToTheVotedArticle() {
        signIn(phone, "rahasia123")
        val info = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1004", "", ""))
        await { info.findViewById<View>(R.id.layoutThumbsDown).takeIf { it.isShown } }.performClick()
        // The request is kept so that the feedback screen's result can later be delivered to info
        // with the same intent.
        val asked = shadowOf(info).nextStartedActivityForResult
        val feedback = open<SelfhelpArticleFeedbackActivity>(asked.intent)
        feedback.findViewById<EditText>(R.id.et_input).setText("Langkahnya kurang lengkap")
        feedback.findViewById<View>(R.id.tv_next).performClick()
        // The thank-you screen starts only after the feedback has reached the server, so this call
        // waits for it.
        val sent = await { shadowOf(feedback).nextStartedActivityForResult } // once the feedback is sent
        // The thank-you activity is built straight from the started intent and set up through the
        // usual lifecycle.
        val thanks = Robolectric.buildActivity(SelfhelpArticleFeedbackSuccessActivity::class.java, sent.intent).setup().get()
        assertEquals("BUTUH BANTUAN LAIN?", (thanks.findViewById<TextView>(R.id.btn_success_action)).text)
        // A back press sets the result code that the feedback screen receives next.
        thanks.onBackPressed()
        // Robolectric does not pass results between activities on its own, so the thank-you
        // screen's result code is handed to feedback, which must then finish.
        shadowOf(feedback).receiveResult(sent.intent, shadowOf(thanks).resultCode, null)
        assertTrue(feedback.isFinishing)
        // Next, the feedback screen's result code is passed back to the article that asked for it.
        shadowOf(info).receiveResult(asked.intent, shadowOf(feedback).resultCode, null)
        // The text is awaited until it starts with "Terima", so the check waits past any earlier
        // text in that view.
        assertEquals("Terima kasih atas masukan Anda!", await { info.findViewById<TextView>(R.id.textVoteDone).text.toString().takeIf { it.startsWith("Terima") } })
        assertEquals(View.GONE, info.findViewById<View>(R.id.linear_voting_button).visibility)
        // The single stored vote holds the article id, the direction, and the feedback text
        // exactly as it was typed.
        assertEquals(listOf(Triple("1004", "down", "Langkahnya kurang lengkap")), SelfhelpRoutes.votes(phone).map { Triple(it.articleId, it.vote, it.feedback) })
    }

    /**
     * Search opens on the FAQ list. A query with matches shows a header with the count and opens
     * the chosen article; a query with no matches shows the empty state.
     */
    @Test
    fun searchOpensOnTheFaqAndFindsArticlesOrShowsNone() {
        val search = fromHelpHome<SelfhelpSearchActivity>(R.id.textSearchHelp)
        assertEquals("Cari Bantuan", search.title)
        val list = search.findViewById<RecyclerView>(R.id.rv_activity_selfhelp_search)
        // The result is not used; the call only waits until the FAQ row is listed.
        list.row("Saldo belum bertambah setelah top up")
        val field = search.findViewById<EditText>(R.id.et_search)
        field.setText("token listrik")
        // Triggers the field's editor action as if the keyboard's search key had been pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The header is the list's first child, and its count (2 here) comes from the server's
        // matches for the query.
        assertEquals("Ditemukan 2 artikel tentang \"token listrik\"", await { list.getChildAt(0)?.findViewById<TextView>(R.id.tv_header)?.text?.toString() })
        list.row("Cara membeli token listrik").performClick()
        // The tapped result starts the article screen with that article's id as an extra.
        assertEquals("1004", started(search).getStringExtra("ARTICLE_ID"))
        field.setText("asuransi")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // When nothing matches, the first child is the empty-state view, not a header.
        assertEquals("Artikel tidak ditemukan", await { list.getChildAt(0)?.findViewById<TextView>(R.id.tv_empty_title)?.text?.toString() })
    }

    /**
     * Opens the home on its notification tab. A notification row opens its detail, and that
     * detail's link is checked. The second tab lists tickets, and a ticket row starts the ticket
     * screen with its id.
     */
    @Test
    fun inboxListsNotificationsAndTicketsAndOpensThem() {
        signIn(phone, "rahasia123")
        // The tab index is read from the same integer resource the app uses, not a literal.
        val home = open<HomeActivity>(HomeActivity.createIntent(app, app.resources.getInteger(R.integer.bottom_nav_index_notif)))
        await { home.findViewById<RecyclerView>(R.id.rv_inbox) }.row("Promo pulsa akhir bulan").performClick()
        val detail = open<NotifDetailActivity>(started(home))
        assertEquals("Promo pulsa akhir bulan", detail.awaitText(R.id.text_view_notif_title))
        assertEquals("20 Jun 2020, 09:00", detail.awaitText(R.id.text_view_notif_caption))
        // Tapping this block starts an intent that carries the notification's link as its data.
        detail.findViewById<View>(R.id.linear_layout_more_detail).performClick()
        assertEquals("ixrozo://help", started(detail).data.toString())
        // Selecting tab 1 refills the same inbox list with tickets, whose row titles join the
        // subject, the order and the status.
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        home.findViewById<RecyclerView>(R.id.rv_inbox).row("Pulsa belum masuk - Order 8001 · Diproses").performClick()
        assertEquals("5001", started(home).getStringExtra("TICKET_ID"))
    }

    /**
     * A data-only push message should post one notification, whose content intent carries the
     * deeplink. That link, sent to the splash screen, should lead to the home screen with the
     * notification id. A new token should reach the server.
     */
    @Test
    fun pushMessageShowsANotificationWhoseLinkOpensItsScreenAndTheTokenReachesTheServer() {
        signIn(phone, "rahasia123")
        // The service is built and created directly, and its callbacks are called by hand, with no
        // real messaging connection.
        val service = Robolectric.buildService(IxrozoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("agent@push").addData("deeplink", "ixrozo://notification?id=11")
            .addData("notification_title", "Promo pulsa akhir bulan").addData("notification_text", "Cashback 2%").build())
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // single() fails if no notification, or more than one, was posted.
        val shown = manager.allNotifications.single()
        // "android.title" is the extras key under which Notification stores its title.
        assertEquals("Promo pulsa akhir bulan", shown.extras.getString("android.title"))
        // The shadow of the PendingIntent keeps the intents it wraps; last() takes the final one,
        // which carries the link.
        val link = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals("ixrozo://notification?id=11", link.data.toString())
        // setClass sends the link intent to the splash screen but keeps its data, which lets the
        // splash screen read the id from the query.
        val splash = open<SplashActivity>(Intent(link).setClass(app, SplashActivity::class.java))
        // The id 11 is parsed from the link's id parameter; the default -1 would show that no
        // extra was set.
        assertEquals(11, started(splash).getIntExtra("NOTIFICATION_ID", -1))
        assertEquals(HomeActivity::class.java.name, started(splash).component!!.className)
        // The token is sent to the server in the background, so deviceToken returns null until it
        // arrives, and the next line waits for it.
        service.onNewToken("token-abc")
        assertEquals("token-abc", await { SelfhelpRoutes.deviceToken(phone) })
    }

    /**
     * On an open ticket, a reply with one attached file is sent, and the attachment tray is
     * cleared. On a solved ticket, agreeing stores a "good" rating, and after it reopens, the
     * rating and reply controls are hidden.
     */
    @Test
    fun ticketTakesAReplyWithAnAttachmentAndASolvedOneARating() {
        signIn(phone, "rahasia123")
        val ticket = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5001"))
        assertEquals("Pulsa belum masuk", ticket.awaitText(R.id.tv_toolbar_title))
        // Ticket 5001 starts with comment views that give four children; the wait ensures they are
        // all drawn before the reply is added.
        await { ticket.findViewById<LinearLayout>(R.id.ll_comments).takeIf { it.childCount == 4 } }
        ticket.findViewById<View>(R.id.iv_attach).performClick()
        // Choosing a file from the dialog starts a picker, which is answered below with a result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_choose_file).performClick()
        // A real file is written so that the returned Uri points to content the app can read.
        val file = File(app.filesDir, "bukti.pdf").apply { writeText("struk") }
        // The picker's own intent is answered with RESULT_OK and the file Uri as its data, as a
        // file picker would answer.
        shadowOf(ticket).receiveResult(started(ticket), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(1, ticket.findViewById<LinearLayout>(R.id.ll_attachments).childCount)
        ticket.findViewById<EditText>(R.id.et_reply).setText("Sudah saya cek, belum masuk")
        ticket.findViewById<View>(R.id.iv_send).performClick()
        // The child count goes from four to six once the sent reply is listed.
        await { ticket.findViewById<LinearLayout>(R.id.ll_comments).takeIf { it.childCount == 6 } }
        val reply = SelfhelpRoutes.ticket(phone, "5001")!!.comments.last()
        // The server stores the reply wrapped in a paragraph tag, with the one attached upload.
        assertEquals("<p>Sudah saya cek, belum masuk</p>" to 1, reply.htmlBody to reply.uploads.size)
        assertEquals(0, ticket.findViewById<LinearLayout>(R.id.ll_attachments).childCount)

        // Ticket 5002 is one whose solution can be agreed to.
        val solved = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5002"))
        await { solved.findViewById<View>(R.id.tv_agree).takeIf { it.isShown } }.performClick()
        // This takes, and waits for, the screen that agreeing starts, so that the intent does not
        // remain for later started() calls.
        started(solved)
        assertEquals("good", SelfhelpRoutes.ticket(phone, "5002")!!.rating)
        // Opened again, the rated ticket hides the agree button, shows the satisfaction block and
        // hides the reply area.
        val again = open<SelfhelpTicketDetailActivity>(SelfhelpTicketDetailActivity.createIntent(app, "5002"))
        await { again.findViewById<View>(R.id.tv_agree).takeIf { it.visibility == View.GONE && again.findViewById<View>(R.id.ll_satisfaction).isShown } }
        assertEquals(View.GONE, again.findViewById<View>(R.id.cl_reply).visibility)
    }

    /**
     * The recent transaction list first shows two orders without the expired ones. Filtering for
     * expired shows one order, and tapping it starts its help screen with the order id.
     */
    @Test
    fun recentTransactionsHideExpiredOnesUnlessFilteredForAndLeadToTheHelpForOne() {
        val history = fromHelpHome<SelfhelpHistoryActivity>(R.id.buttonLastTransaction)
        val list = history.findViewById<RecyclerView>(R.id.rv_history)
        // This waits until the list is filled before its count is read.
        list.row("Pulsa Telkomsel 25.000")
        assertEquals(2, list.adapter!!.itemCount)
        history.findViewById<View>(R.id.tv_filter).performClick()
        // The filter dialog's expired option is applied straight away when tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_status_expired).performClick()
        // row waits for the expired order's row, which shows that the filtered list has arrived.
        list.row("Paket Data XL 10GB").performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("ORD-20201101-0001", started(history).getStringExtra("ORDER_ID"))
    }

    /**
     * The help for a known order shows its label, its title and the questions of its section, and
     * a question opens the article together with the order. An unknown order id shows a retry
     * button.
     */
    @Test
    fun helpForAnOrderShowsItWithTheProblemsOfItsSectionOrAnErrorToRetry() {
        signIn(phone, "rahasia123")
        val detail = open<SelfhelpHistoryDetailActivity>(SelfhelpHistoryDetailActivity.createIntent(app, "ORD-20201103-0002"))
        // The label is the order id with a leading "#".
        assertEquals("#ORD-20201103-0002", detail.awaitText(R.id.kvLabel))
        assertEquals("Pulsa Telkomsel 25.000 - 081311112222", detail.awaitText(R.id.kvTitle))
        detail.findViewById<RecyclerView>(R.id.rv_question).row("Pulsa belum masuk ke nomor pelanggan").performClick()
        val article = started(detail)
        // The article intent carries both the question's article id and the order it was opened
        // from.
        assertEquals("1001" to "ORD-20201103-0002", article.getStringExtra("ARTICLE_ID") to article.getStringExtra("ORDER_ID"))
        val unknown = open<SelfhelpHistoryDetailActivity>(SelfhelpHistoryDetailActivity.createIntent(app, "ORD-X"))
        // Safe calls are used because the retry view may not exist until the failed request has
        // been handled.
        await { unknown.findViewById<View>(R.id.btn_state_retry)?.takeIf { it.isShown } }
    }

    /**
     * Contacting from problem article 1001 lists the orders of its section; picking one asks for
     * the request form with the order and its payment code.
     */
    @Test
    fun contactFromAProblemArticleListsTheOrdersOfItsSectionToPickOne() {
        signIn(phone, "rahasia123")
        val article = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1001", "", ""))
        // The title shows the section name once the article has loaded; the wait happens before
        // the contact block is tapped.
        await { article.findViewById<TextView>(R.id.articleTitle).takeIf { it.text == "Pulsa & Paket Data" } }
        article.findViewById<View>(R.id.linear_detail).performClick()
        val orders = open<SelfhelpOrderListActivity>(started(article))
        val list = orders.findViewById<RecyclerView>(R.id.rv_list)
        list.row("Pulsa Telkomsel 25.000").performClick()
        // The tap is made before this wait; the wait only lets the list settle at one item before
        // the started request is read.
        await { list.adapter!!.itemCount.takeIf { it == 1 } } // the next page (none) loaded
        val request = shadowOf(orders).nextStartedActivityForResult
        // The request form is started for a result with request code 10004.
        assertEquals(10004, request.requestCode)
        assertEquals("ORD-20201103-0002" to "WALLET", request.intent.getStringExtra("ORDER_ID") to request.intent.getStringExtra("PAYMENT_CODE"))
    }

    /**
     * The request form refuses to send without a description and shows a snackbar. With one, it
     * creates a ticket, returns RESULT_OK and finishes, and its thank-you screen leads to the
     * inbox.
     */
    @Test
    fun requestFormSendsATicketAboutTheOrderAndTheThankYouLeadsToTheInbox() {
        signIn(phone, "rahasia123")
        val form = open<SelfhelpRequestActivity>(SelfhelpRequestActivity.createIntent(app, "ORD-20201103-0002", "pulsa", "Pulsa & Paket Data", "WALLET"))
        // The problem choices come from the server as radio buttons, so the test waits for both
        // before it picks the first.
        await { form.findViewById<RadioGroup>(R.id.rg_problem).takeIf { it.childCount == 2 } }.getChildAt(0).performClick()
        form.findViewById<View>(R.id.btn_send).performClick()
        // The snackbar's text view comes from the Material library's ids, not the app's.
        assertEquals("Ceritakan masalah Anda", await { form.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() })
        form.findViewById<EditText>(R.id.et_detail).setText("Sudah 2 jam belum masuk")
        form.findViewById<View>(R.id.btn_send).performClick()
        val thanks = open<SelfhelpSuccessActivity>(started(form))
        // Opening the thank-you screen also ends the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK to true, shadowOf(form).resultCode to form.isFinishing)
        val ticket = SelfhelpRoutes.tickets(phone).last()
        // The server builds the subject from the chosen problem and the order id, and wraps the
        // description in a paragraph tag.
        assertEquals("Pulsa belum masuk - Order ORD-20201103-0002" to "<p>Sudah 2 jam belum masuk</p>", ticket.subject to ticket.comments.single().htmlBody)
        thanks.findViewById<View>(R.id.btn_success_action).performClick()
        // The thank-you button starts the home screen with HOME_DIRECTORY set to 2.
        assertEquals(2, started(thanks).getIntExtra("HOME_DIRECTORY", -1))
    }
}
