/*
 * Backs a view pager with one tab per pair in tabs, in list order, using the pair's first as the
 * title. Only the shown tab is resumed.
 */
package com.ixrozo.android.base.presentation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import core.module.common.cashback.mutation.MutationFragment
import core.module.common.cashback.mutation.StatusType

/**
 * The cashback tabs: each a title and the cashbacks of one status.
 */
class PagerAdapter(private val tabs: List<Pair<String, StatusType>>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Builds a new MutationFragment for the tab's StatusType. It is asked for only when the
     * manager holds no page at this position.
     */
    override fun getItem(position: Int): Fragment = MutationFragment.newInstance(tabs[position].second)

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].first
}
