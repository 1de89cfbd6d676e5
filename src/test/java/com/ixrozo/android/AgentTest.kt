package com.ixrozo.android

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixrozo.android.agent.activity.AgentLevelLandingActivity
import com.ixrozo.android.agent.activity.DashboardSuperActivity
import com.ixrozo.android.agent.activity.DashboardSuperCashbackReferralActivity
import com.ixrozo.android.agent.activity.DashboardSuperDownlineListActivity
import com.ixrozo.android.home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The agent's screens: the agent tab, levels and dashboards, against the server stand-in. */
class AgentTest : ServerTest() {

    /** The rows (title to value) of the list [id] on the page that [activity] shows. */
    private fun rows(activity: Activity, id: Int = R.id.rv_rows): List<Pair<String, String>> = rows(activity.window.decorView, id)

    private fun rows(view: View, id: Int = R.id.rv_rows): List<Pair<String, String>> = await {
        view.findViewById<RecyclerView>(id)?.children?.toList()?.ifEmpty { null }
    }.map { it.findViewById<TextView>(R.id.tv_row_title).text.toString() to it.findViewById<TextView>(R.id.tv_row_value).text.toString() }

    private fun signedIn() = signIn("081234567890", "rahasia123")

    @Test
    fun agentTabOpensSuperDashboardWithCommissionTotals() {
        signedIn()
        val home = open<HomeActivity>(HomeActivity.createIntent(app, 5))
        await { home.findViewById<RecyclerView>(R.id.rv_agent_menu)?.children?.firstOrNull { (it.findViewById<TextView>(R.id.tv_row_title).text == "Dashboard Super") } }.performClick()
        val dashboard = open<DashboardSuperActivity>(started(home))
        assertEquals("Total Komisi: Rp 154.000", dashboard.awaitText(R.id.tv_rows_total))
        assertEquals(listOf("Komisi Referral" to "Rp 150.000", "Komisi Transaksi" to "Rp 4.000"), rows(dashboard))
        dashboard.findViewById<RecyclerView>(R.id.rv_rows).getChildAt(0).performClick()
        val referral = open<DashboardSuperCashbackReferralActivity>(started(dashboard))
        assertEquals("Total Komisi: Rp 50.000", referral.awaitText(R.id.tv_rows_total))
        assertEquals(listOf("Ahmad Fauzi\n5 Maret 2020" to "Rp 50.000"), rows(referral))
    }

    @Test
    fun downlinesAreSplitByStatusForPaidLevelsOnly() {
        signedIn()
        val regular = open<DashboardSuperDownlineListActivity>(DashboardSuperDownlineListActivity.createIntent(app, "regular"))
        assertEquals(listOf("Dewi Lestari", "Rudi Hartono"), rows(regular).map { it.first.substringBefore("\n") })
        val premium = open<DashboardSuperDownlineListActivity>(DashboardSuperDownlineListActivity.createIntent(app, "premium"))
        assertEquals(2, premium.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(listOf("Ahmad Fauzi"), rows(premium).map { it.first.substringBefore("\n") })
    }

    @Test
    fun levelPageOpensOnTheAskedLevelAndFailsWithoutSession() {
        signedIn()
        val landing = open<AgentLevelLandingActivity>(AgentLevelLandingActivity.createIntent(app, "superpremium"))
        assertEquals(1, landing.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val page = await { landing.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1")?.view }
        assertTrue(await { page.findViewById<TextView>(R.id.tv_rows_total).text.toString().ifEmpty { null } }.startsWith("Agen Super"))
        assertEquals("Komisi dari setiap transaksi agen jaringan", rows(page)[0].second)
        stubs.server.StubServer.start() // sessions gone
        val again = open<DashboardSuperActivity>(DashboardSuperActivity.createIntent(app))
        await { again.findViewById<View>(R.id.btn_state_retry)?.takeIf { it.isShown } }
    }
}
