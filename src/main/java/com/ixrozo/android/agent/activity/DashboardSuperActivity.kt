/*
 * Hosts a three-tab dashboard: a ViewPager holds commission, agent and bonus fragments under fixed
 * tab titles and is linked to a TabLayout, with a toolbar and an options menu on top. onCreate
 * inflates the layout before setupViewPager wires the pager, tabs and toolbar. Menu taps either go
 * back or are passed to the injected RechargeViewModel.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.pager.TabPagerAdapter
import com.ixrozo.android.recharge.util.ToolbarHelper
import org.koin.android.ext.android.inject
import shared.modules.agent.dashboard.fragment.AgentFragment
import shared.modules.agent.dashboard.fragment.BonusFragment
import shared.modules.agent.dashboard.fragment.CommissionFragment
import lib.core.base.navigation.RechargeViewModel

class DashboardSuperActivity : AppCompatActivity() {
    /**
     * Built on first access from setupViewPager, once the activity has its fragment manager. The
     * list order is the tab order, so KOMISI is page 0 and BONUS is page 2.
     */
    private val pagerAdapter: TabPagerAdapter by lazy {
        TabPagerAdapter(listOf(
                "KOMISI" to CommissionFragment.newInstance(),
                "AGEN" to AgentFragment.newInstance(),
                "BONUS" to BonusFragment.newInstance()
        ), supportFragmentManager)
    }
    /**
     * Resolved by Koin on first use, and only the about-premium menu action uses it.
     */
    private val premiumService: RechargeViewModel by inject()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_dashboard_super)

        setupViewPager()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_premium_dashboard, menu)
        return true
    }


    /**
     * The up arrow acts as back, and the about item opens the about page for the "superpremium"
     * level. Any other id falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else if (item?.itemId == R.id.action_about_premium) {
            premiumService.openAboutPremium(this, "superpremium")
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    /**
     * Each view is looked up again by id, and the null-safe calls skip a step when the layout
     * lacks that id.
     */
    private fun setupViewPager() {
        findViewById<ViewPager>(R.id.view_pager_dashboard)?.adapter = pagerAdapter
        // Keeps one page on each side of the current one alive, so from the middle AGEN tab both
        // neighbours stay built.
        findViewById<ViewPager>(R.id.view_pager_dashboard)?.offscreenPageLimit = 1
        // Must follow the adapter assignment, because this call fills the tabs from the pager's
        // current adapter.
        findViewById<TabLayout>(R.id.tabs_dashboard)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager_dashboard))
        findViewById<Toolbar>(R.id.toolbar_dashboard)?.title = "Dashboard Super"
        ToolbarHelper.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar_dashboard))
    }

    companion object {
        /**
         * Carries no extras, because this screen builds everything from its layout and its fixed
         * fragment list.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DashboardSuperActivity::class.java)
        }
    }

}
