/*
 * Lists an agent's downline and picks its layout from the EXTRA_AGENT_LEVEL string that
 * createIntent puts in the intent. For "premium" and "superpremium" it shows a two-tab pager of
 * DownlineFragment pages for "active" and "passive" and hides the plain frame. For any other level
 * it hides the tabs and pager and adds one DownlineFragment to the frame. The toolbar title comes
 * from the same extra.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.pager.TabPagerAdapter
import shared.modules.agent.dashboard.fragment.DownlineFragment
import n.j.c.c.ViewUtils

class DashboardSuperDownlineListActivity : AppCompatActivity() {
    /**
     * Read only in the premium or superpremium branch, so the two tab fragments are created only
     * there.
     */
    private val pagerAdapter: TabPagerAdapter by lazy {
        TabPagerAdapter(listOf(
                "VALID" to DownlineFragment.newInstance("active"),
                "TIDAK VALID" to DownlineFragment.newInstance("passive")
        ), supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ixrozo.android.R.layout.activity_dashboard_super_downline)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Level "premium" gives "Agen Premium", while an unknown level gives "Agen " with a
        // trailing space. This runs before the branch below, so a missing extra fails here first.
        toolbar.title = "Agen ${getAgentLevelTitle()}"
        // Once the toolbar is the action bar, the up arrow it shows reports android.R.id.home,
        // which onOptionsItemSelected treats as back.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val agentLevel = intent.getStringExtra("EXTRA_AGENT_LEVEL")
        // Any other value, including "regular" or null, takes the single-fragment branch.
        if (agentLevel == "premium" || agentLevel == "superpremium") {
            ViewUtils.gone(findViewById<FrameLayout>(R.id.frame_content))
            ViewUtils.visible(findViewById<TabLayout>(R.id.tabs))
            ViewUtils.visible(findViewById<ViewPager>(R.id.view_pager))

            findViewById<ViewPager>(R.id.view_pager)?.adapter = pagerAdapter
            // With only two tabs, a limit of 1 keeps both pages built at all times.
            findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit = 1
            findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        } else {
            ViewUtils.gone(findViewById<TabLayout>(R.id.tabs))
            ViewUtils.gone(findViewById<ViewPager>(R.id.view_pager))
            ViewUtils.visible(findViewById<FrameLayout>(R.id.frame_content))

            showDownlineFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun getAgentLevelTitle(): String {
        // The !! throws if the intent has no EXTRA_AGENT_LEVEL, so the activity must be started
        // with createIntent or with an intent carrying that extra.
        val agentLevel = intent.getStringExtra("EXTRA_AGENT_LEVEL")!!

        return when(agentLevel) {
            "superpremium" -> "Super"
            "premium" -> "Premium"
            "regular" -> "Referral"
            else -> ""
        }
    }

    fun showDownlineFragment() {
        // After recreation the fragment manager restores the tagged fragment, and this check stops
        // a second copy from being added on top of it.
        if (supportFragmentManager.findFragmentByTag("DashboardSuperDownlineList") == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.frame_content, DownlineFragment.newInstance(), "DashboardSuperDownlineList")
            }.commit()
        }
    }

    companion object {
        /**
         * agentLevel is a non-null String, so intents built here always carry the extra that
         * getAgentLevelTitle requires.
         */
        fun createIntent(context: Context, agentLevel: String): Intent {
            return Intent(context, DashboardSuperDownlineListActivity::class.java).putExtra("EXTRA_AGENT_LEVEL", agentLevel)
        }
    }
}
