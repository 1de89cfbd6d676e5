/*
 * Lists transaction commission in two tabs of TransactionCommissionFragment, created with
 * "premium" or "superpremium". The tabs are titled with the plain premium and super labels. It
 * reuses the referral screen's layout file, so the same toolbar, view_pager, tabs and app_bar ids
 * drive the setup.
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
import shared.modules.agent.dashboard.fragment.TransactionCommissionFragment

class DashboardSuperCashbackTransactionActivity : AppCompatActivity() {
    /**
     * Lazy, so getString and the fragment manager are used only after onCreate has run.
     */
    private val pagerAdapter: TabPagerAdapter by lazy {
        TabPagerAdapter(listOf(
                getString(R.string.label_premium) to TransactionCommissionFragment.newInstance("premium"),
                getString(R.string.label_super) to TransactionCommissionFragment.newInstance("superpremium")
        ), supportFragmentManager)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Shares activity_dashboard_super_cashback_referral, so the ids used in
        // setupToolbarAndPager must exist in that layout.
        setContentView(R.layout.activity_dashboard_super_cashback_referral)

        setupToolbarAndPager()
    }

    /**
     * Only the up arrow is handled, as back, and every other item goes to the default handling.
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
        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.label_transaction_commission)
        ToolbarHelper.setupToolbar(this, findViewById<Toolbar>(R.id.toolbar))
        // Set before the tabs are linked, so setupWithViewPager finds both pages.
        findViewById<ViewPager>(R.id.view_pager)?.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // When the cast yields null, the app bar keeps its existing behavior.
        val params = findViewById<AppBarLayout>(R.id.app_bar)?.layoutParams as? CoordinatorLayout.LayoutParams
        params?.behavior = RecyclerViewAppBarBehavior(this)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DashboardSuperCashbackTransactionActivity::class.java)
        }
    }
}
