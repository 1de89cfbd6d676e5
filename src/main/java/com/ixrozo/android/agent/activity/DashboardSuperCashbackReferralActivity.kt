/*
 * Shows referral commission in two tabs, one per agent level, each a ReferralCommissionFragment
 * created with "premium" or "superpremium". onCreate inflates the layout, then
 * setupToolbarAndPager titles the toolbar and passes it to ToolbarHelper. It then binds the pager
 * and tabs and attaches a RecyclerViewAppBarBehavior to the app bar.
 */
package com.ixrozo.android.agent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.arch.utils.RecyclerViewAppBarBehavior
import com.ixrozo.android.base.presentation.pager.TabPagerAdapter
import com.ixrozo.android.recharge.util.ToolbarHelper
import shared.modules.agent.dashboard.fragment.ReferralCommissionFragment

class DashboardSuperCashbackReferralActivity : AppCompatActivity() {
    /**
     * Lazy, so getString runs only after the activity is created, which resource lookups need.
     * Inside with, this is the premium label, so both titles come from the label_referral format,
     * filled with the premium label or the super label.
     */
    private val pagerAdapter: TabPagerAdapter by lazy {
        with (getString(R.string.label_premium)) {
            TabPagerAdapter(listOf(
                    getString(R.string.label_referral, this) to ReferralCommissionFragment.newInstance("premium"),
                    getString(R.string.label_referral, getString(R.string.label_super)) to ReferralCommissionFragment.newInstance("superpremium")
            ), supportFragmentManager)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_dashboard_super_cashback_referral)

        setupToolbarAndPager()
    }

    /**
     * Only the up arrow is handled, as back, because this activity inflates no options menu.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbarAndPager() {
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.label_referral_commission)
        ToolbarHelper.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar))
        // The adapter is set before the tabs are linked, so the tabs are built from its two pages.
        findViewById<ViewPager>(R.id.view_pager)?.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // The safe cast leaves params null when the app bar is missing or its layout params are
        // not CoordinatorLayout ones, and then no behavior is attached.
        val params = findViewById<AppBarLayout>(R.id.app_bar)?.layoutParams as? CoordinatorLayout.LayoutParams
        params?.behavior = RecyclerViewAppBarBehavior(this)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DashboardSuperCashbackReferralActivity::class.java)
        }
    }
}
