/*
 * Presents lending submissions as two ViewPager pages, each backed by a fragment and linked to the
 * tab layout. The screen opens on the page given by an int "PAGE_INDEX" extra. Leaving by the back
 * key or toolbar home runs the default back handling, then starts the intent that the shared
 * RechargeViewModel builds for going back.
 */
package com.ixrozo.android.lendmoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.feature.core.lendmoney.fragment.LendMoneySubmissionFragment
import app.feature.core.lendmoney.fragment.LendMoneySubmissionListFragment
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.adapter.SubmissionPagerAdapter
import com.ixrozo.android.recharge.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_lend_money_submissions.*
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.get

class LendMoneySubmissionActivity : AppCompatActivity() {
    companion object Factory {
        fun createIntent(context: Context): Intent {
            return Intent(context, LendMoneySubmissionActivity::class.java)
        }
    }

    // Resolved lazily from the dependency container's root scope
    private val service: RechargeViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<RechargeViewModel>()
    }

    /**
     * Built on first use in onCreate; each pair joins a string with a new fragment instance, in
     * list order.
     */
    private val pagerAdapter by lazy {
        val fragmentPairs = listOf(
            "Pengajuan" to LendMoneySubmissionFragment.newInstance(),
            "Daftar Pengajuan" to LendMoneySubmissionListFragment.newInstance()
        )
        SubmissionPagerAdapter(fragmentPairs, supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lend_money_submissions)
        ToolbarHelper.setupToolbar(this, this.toolbar)

        view_pager.adapter = pagerAdapter
        tabs.setupWithViewPager(view_pager)

        // createIntent sets no "PAGE_INDEX", so intents built by it open at index 0, the first
        // pair in the adapter list.
        val activePage: Int = intent.getIntExtra("PAGE_INDEX", 0)

        view_pager.currentItem = activePage
    }

    override fun onBackPressed() {
        // The default back handling runs first; then the intent from the view model is started
        // with this activity as the context.
        super.onBackPressed()
        startActivity(service.createBackIntent(this))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
