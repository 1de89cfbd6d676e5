/*
 * Backs a view pager with one tab per pair in pages, in list order. The pair's first is the title
 * and its second the page.
 */
package com.ixrozo.android.base.presentation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Tabs, each a title and its page.
 */
class SubmissionPagerAdapter(private val pages: List<Pair<String, Fragment>>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the given instance. It is asked for only when the manager has no page at this
     * position.
     */
    override fun getItem(position: Int): Fragment = pages[position].second

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].first
}
