/*
 * Hosts two coupon tabs, one for buying and one for owned coupons, in a ViewPager linked to a
 * TabLayout. The launch intent carries three codes for the buying tab and the index of the tab to
 * open first. onCreate builds the adapter from a lazily created tab list and then selects that
 * tab.
 */
package com.ixrozo.android.coupon.activity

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
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R
import com.ixrozo.android.recharge.util.ToolbarHelper
import core.shared.main.coupon.fragment.CouponCategoryFragment
import core.shared.main.coupon.fragment.MyCouponFragment

class CouponBundleActivity : AppCompatActivity() {

    /**
     * Titles and fragments are created once on first access, which happens after setContentView in
     * onCreate, so getString and intent are ready.
     */
    private val tabs: List<Pair<String, Fragment>> by lazy {
        listOf(
                Pair(getString(R.string.label_title_buy_coupon), CouponCategoryFragment.newInstance(
                        intent.getStringExtra("CATEGORY_CODE"),
                        intent.getStringExtra("TYPE_CODE"),
                        intent.getStringExtra("OPERATOR_CODE")
                )),
                Pair(getString(R.string.label_title_my_coupon), MyCouponFragment.newInstance())
        )
    }

    companion object Launcher {

        /**
         * The defaults open the coupon bundle category on the first tab. tabIndex is stored as a
         * boxed Int and read back with getIntExtra, which yields 0 when the extra is absent.
         */
        fun createIntent(
                context: Context,
                categoryCode: String = "couponbundle",
                typeCode: String = "coupon",
                operatorCode: String = "ixrozo_coupon",
                tabIndex: Int? = 0)
                : Intent {
            val intent = Intent(context, CouponBundleActivity::class.java)
            intent.putExtra("CATEGORY_CODE", categoryCode)
            intent.putExtra("TYPE_CODE", typeCode)
            intent.putExtra("OPERATOR_CODE", operatorCode)
            intent.putExtra("TAB_INDEX", tabIndex)
            return intent

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_main)
        title = getString(R.string.label_title_coupon)
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        ToolbarHelper.setup<CouponBundleActivity>(this@CouponBundleActivity, toolbar)

        findViewById<ViewPager>(R.id.viewPager)?.let { vp ->
            vp.adapter = TabsPagerAdapter(tabs, supportFragmentManager)
            // A limit equal to the tab count keeps both fragments alive while switching.
            vp.offscreenPageLimit = tabs.size
            vp.setCurrentItem(intent.getIntExtra("TAB_INDEX", 0), true)
        }

        // Linked after the adapter exists so the tab titles come from getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(findViewById(R.id.viewPager))

    }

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
     * Returns the same fragment instances held in the list instead of creating new ones for each
     * position.
     */
    private class TabsPagerAdapter(fragmentList: List<Pair<String, Fragment>>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val tabs = fragmentList

        override fun getCount() = tabs.size

        override fun getItem(position: Int) = tabs[position].second

        override fun getPageTitle(position: Int) = tabs[position].first
    }
}
