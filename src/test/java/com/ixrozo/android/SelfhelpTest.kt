package com.ixrozo.android

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixrozo.android.home.activity.HomeActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpArticleActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpCategoryActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpMainActivity
import com.ixrozo.android.selfhelp.activity.SelfhelpQuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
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
        assertEquals("Token Listrik PLN", problem.awaitText(R.id.articleTitle))
        assertTrue(problem.findViewById<View>(R.id.linear_detail).isShown)
        val info = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1004", "", ""))
        await { info.findViewById<View>(R.id.layoutThumbsDown).takeIf { it.isShown } }.performClick()
        started(info)
        val again = open<SelfhelpArticleActivity>(SelfhelpArticleActivity.createIntent(app, "1004", "", ""))
        assertEquals("Terima kasih atas masukan Anda!", await { again.findViewById<TextView>(R.id.textVoteDone).text.toString().takeIf { it.startsWith("Terima") } })
        assertEquals(View.GONE, again.findViewById<View>(R.id.linear_voting_button).visibility)
    }
}
