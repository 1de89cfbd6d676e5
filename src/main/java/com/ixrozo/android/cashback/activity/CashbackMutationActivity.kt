/*
 * Shows cashback mutations in three tabs, for pending, sent and cancelled, with a month filter
 * popup opened from a filter view. A lazily built pager adapter of label and status pairs feeds a
 * ViewPager that is linked to a TabLayout. The popup's choice is mapped to a month offset held in
 * filterState. Changing filterState pushes the offset into the view model's month filter, toggles
 * a red dot on the filter view and hides the popup. The selected tab and the filter are saved in
 * the instance state bundle, and Back starts an intent from the injected navigator instead of
 * finishing.
 */
package com.ixrozo.android.cashback.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.adapter.PagerAdapter
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.widget.filter.FilterPopup
import core.module.common.cashback.MutationViewModel
import core.module.common.cashback.mutation.StatusType
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.properties.Delegates

class CashbackMutationActivity : AppCompatActivity() {

    private val pagerAdapter by lazy {
        PagerAdapter(listOf(
                getString(R.string.label_pending) to StatusType.from("pending"),
                getString(R.string.label_success) to StatusType.from("sent"),
                getString(R.string.label_cancel) to StatusType.from("cancelled")
        ), supportFragmentManager)
    }

    private val filterPopup by lazy {
        FilterPopup(this, FilterPopup.Config(
                getString(R.string.label_filter_month),
                listOf(
                        R.id.rb_status_all_month to getString(R.string.label_all_month),
                        R.id.rb_status_this_month to getString(R.string.label_this_month),
                        R.id.rb_status_last_month to getString(R.string.label_last_month),
                        R.id.rb_status_two_last_month to getString(R.string.label_two_last_month)
                ),
                R.id.rb_status_all_month
        ) {
            // Maps the checked radio id to a month offset; for example, last month gives 1, and
            // any unknown id falls back to -1, meaning all months.
            filterState = when(it) {
                R.id.rb_status_all_month -> -1
                R.id.rb_status_this_month -> 0
                R.id.rb_status_last_month -> 1
                R.id.rb_status_two_last_month -> 2
                else -> -1
            }
        })
    }

    private val mutationViewModel: MutationViewModel by viewModel()

    private val navigator: RechargeViewModel by inject()

    // Months back from the current one; -1 shows all months.
    private var filterState: Int by Delegates.observable(-1) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // Runs only on a real change, so choosing the current month again neither re-posts to
            // the view model nor hides the popup.
            mutationViewModel.monthFilter().value = newValue
            // The red oval is set as the right drawable only while a month is selected; -1 clears
            // it.
            findViewById<TextView>(R.id.filterView)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_action_filter_white, 0, if (newValue != -1) R.drawable.shape_red_oval else 0, 0)
            // Reading filterPopup here builds it if it was never shown, for example when a saved
            // filter is restored.
            filterPopup.hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashback_mutation)
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Skips super, so the activity is not finished here; the navigator's intent decides the
        // destination, and the toolbar home button also lands here.
        startActivity(navigator.createBackIntent(this, 5))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves 0 if the pager is not found.
        outState.putInt("STATE_TABS_POSITION", findViewById<ViewPager>(R.id.viewPager)?.currentItem ?: 0)
        outState.putInt("STATE_FILTER", filterState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        val tabsPosition = savedInstanceState?.getInt("STATE_TABS_POSITION", 0) ?: 0
        // Assigning through the observable reapplies a restored month to the view model and the
        // badge, while a restored -1 matches the default and changes nothing.
        filterState = savedInstanceState?.getInt("STATE_FILTER", -1) ?: -1
        // Restore runs after onCreate, so the adapter is already attached when the saved page is
        // selected.
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = tabsPosition
    }

    private fun initViews() {
        setupToolbar(
                this,
                findViewById<Toolbar?>(R.id.toolbar)
        )
        findViewById<ViewPager>(R.id.viewPager)?.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TextView>(R.id.filterView)?.setOnClickListener {
            filterPopup.show()
        }
    }

    companion object {

        /**
         * Callers use this intent to open the screen.
         */
        fun createIntent(context: Context) = Intent(context, CashbackMutationActivity::class.java)
    }
}
