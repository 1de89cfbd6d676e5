package n.module.app.couponuse.presentation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A coupon's tabs: each page with its title, in the order given.
 */
class CouponPagerAdapter(private val pages: List<Pair<String, Fragment>>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = pages.size

    override fun getItem(position: Int) = pages[position].second

    override fun getPageTitle(position: Int) = pages[position].first
}
