/*
 * Feeds a view pager from tabs, in list order: each pair's first is the tab title and its second
 * the page.
 */
package com.ixrozo.android.base.presentation.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Tabs of a view pager: each a title and its page.
 */
class TabPagerAdapter(private val tabs: List<Pair<String, Fragment>>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Hands back the given fragment. The manager calls this only when it holds no page for the
     * position, as it reuses its own after a restore.
     */
    override fun getItem(position: Int): Fragment = tabs[position].second

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].first
}
