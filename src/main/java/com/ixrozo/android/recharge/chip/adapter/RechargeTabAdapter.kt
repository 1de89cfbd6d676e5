/*
 * Feeds a ViewPager with one page per title in chip_tap_tabs. Each page is a centred text taken
 * from chip_tap_instructions at the same position. The text travels in the fragment's arguments,
 * so it survives when the FragmentManager recreates the page.
 */
package com.ixrozo.android.recharge.chip.adapter

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixrozo.android.R

/**
 * The chip card's three actions (top up, check the balance, update the balance), each a page
 * that asks for the card ([product]: the product type and operator code).
 */
class RechargeTabAdapter(private val context: Context, fragmentManager: FragmentManager, private val product: Pair<String, String>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The titles set the page count, so chip_tap_instructions needs at least as many entries, or
     * getItem throws for the later positions.
     */
    private val titles = context.resources.getStringArray(R.array.chip_tap_tabs)

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
     */
    override fun getItem(position: Int): Fragment = TapPageFragment().apply {
        arguments = bundleOf("TEXT" to this@RechargeTabAdapter.context.resources.getStringArray(R.array.chip_tap_instructions)[position])
    }

    /**
     * Nested rather than inner, with a no-argument constructor, so the FragmentManager can
     * recreate it.
     */
    class TapPageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                gravity = Gravity.CENTER
                setPadding(48, 48, 48, 48)
                text = requireArguments().getString("TEXT")
            }
    }
}
