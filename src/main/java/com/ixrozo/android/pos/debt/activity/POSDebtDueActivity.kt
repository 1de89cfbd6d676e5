/*
 * Shows debts grouped by due date in three swipeable tabs. onCreate inflates the layout, links the
 * tab strip to the pager, and then gives the pager an adapter holding the fragments built by
 * DueDebtTabs. The tab titles come from the adapter's page titles.
 */
package com.ixrozo.android.pos.debt.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.core.main.pos.debt.fragment.DebtFragmentFactory
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.setupToolbar
import org.joda.time.DateTime

class POSDebtDueActivity : AppCompatActivity() {
    /**
     * Serves a fixed list of title/fragment pairs to the pager; position indexes the list
     * directly, so titles and pages stay paired in list order.
     */
    private class DueTabsAdapter(
        private val fragments: List<Pair<String, Fragment>>, fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int) = fragments[position].second
        override fun getPageTitle(position: Int) = fragments[position].first
    }

    /**
     * Acts as the initializer for dueTabs, so the fragments are built once, on first access in
     * onCreate; each query joins "date" with <, : or > and today's LocalDate in its ISO yyyy-MM-dd
     * text form.
     */
    private object DueDebtTabs : () -> List<Pair<String, Fragment>> {
        // Each tab filters debts by due date relative to today
        override fun invoke(): List<Pair<String, Fragment>> = DebtFragmentFactory.let { f ->
            listOf(
                "SUDAH LEWAT" to f.create("date<${DateTime().toLocalDate()}"),
                "HARI INI" to f.create("date:${DateTime().toLocalDate()}"),
                "AKAN DATANG" to f.create("date>${DateTime().toLocalDate()}")
            )
        }
    }

    private val dueTabs by lazy(DueDebtTabs)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pos_debt_due)

        setupToolbar(toolbar())

        // Linked before the adapter is set; the TabLayout picks up the adapter change and builds
        // one tab per page title.
        tabLayout()?.setupWithViewPager(viewPager())

        viewPager()?.adapter = DueTabsAdapter(dueTabs, supportFragmentManager)
    }

    /**
     * The toolbar's home/up button behaves like the back button; any other item falls through to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun toolbar(): Toolbar? = findViewById(R.id.toolbar)

    private fun tabLayout(): TabLayout? = findViewById(R.id.tab_layout)

    private fun viewPager(): ViewPager? = findViewById(R.id.view_pager)

    companion object {
        // Takes no extras because the tabs depend only on today's date.
        fun createIntent(context: Context): Intent =
            Intent(context, POSDebtDueActivity::class.java)
    }
}
