/*
 * Shows the main Send screen as two tabs, one for the shipping form and one for the order list, in
 * a ViewPager linked to a TabLayout. The tab titles and fragments come from one lazy list of
 * pairs, which the pager adapter serves by position. Leaving through back always opens the intent
 * built by a RechargeViewModel injected with Koin.
 */
package com.ixrozo.android.send.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.ToolbarHelper
import com.ixrozo.android.send.ui.OrderListFragmentFactory
import com.ixrozo.android.send.ui.SendFormFragmentFactory
import lib.core.base.navigation.RechargeViewModel
import org.koin.android.ext.android.inject

class SendMainActivity : AppCompatActivity() {

    /**
     * It is resolved lazily, on first use in onBackPressed.
     */
    private val service: RechargeViewModel by inject()

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * After the default handling, which finishes the activity when no fragment entry can be
     * popped, it still starts the intent built by the service.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(service.buildIntent(this))
    }

    /**
     * The pair order sets the tab order, with position 0 as the form and position 1 as the order
     * list. FragmentPagerAdapter calls getItem only when no fragment with its generated tag
     * already exists, so after recreation the restored fragments are used rather than these new
     * ones.
     */
    private val categories: List<Pair<String, Fragment>> by lazy {
        listOf(
            Pair("KIRIM BARANG", SendFormFragmentFactory.create()),
            Pair("DAFTAR KIRIM", OrderListFragmentFactory.create())
        )
    }

    companion object {
        fun createIntent(context: Context) =
            Intent(context, SendMainActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_main)
        title = "Sendfazz"
        ToolbarHelper.setup(this, findViewById(R.id.toolbar))

        findViewById<ViewPager>(R.id.vp_category).apply {
            adapter = CategoryPagerAdapter(categories, supportFragmentManager)
        }

        findViewById<ViewPager>(R.id.vp_category).apply {
            // With two categories the limit is 2, so both pages stay attached and neither tab's
            // fragment view is destroyed when switching.
            offscreenPageLimit = categories.size
        }

        // Builds one tab per adapter page, using getPageTitle for the labels.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.vp_category))

    }

    /**
     * It only reads the list passed in, so page count and titles are fixed once the adapter is
     * created.
     */
    private class CategoryPagerAdapter(fragmentList: List<Pair<String, Fragment>>, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        private val fragments: List<Pair<String, Fragment>> = fragmentList

        override fun getItem(position: Int): Fragment = fragments[position].second

        override fun getPageTitle(position: Int): CharSequence? = fragments[position].first

        override fun getCount() = fragments.size

    }
}
