/*
 * Builds the onboarding pages for a ViewPager from a list of pages, one page for each position.
 * Each page's layout is filled with its two backgrounds, picture, title and message, then added to
 * the container. The page's view is also the key the pager keeps, and removing that view ends the
 * page.
 */
package com.ixrozo.android.send.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.ixrozo.android.R
import com.ixrozo.android.shop.model.OnboardingPage

/** An onboarding's pages (sending, the shop): backgrounds, picture, title and message. */
class OnboardingPagerAdapter(private val pages: List<OnboardingPage>) : PagerAdapter() {

    override fun getCount() = pages.size

    /**
     * The key returned by instantiateItem is the view itself, so identity is the match.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        // Inflating with the container but unattached gives the page its layout params, yet
        // returns the page itself, which is then added by hand.
        return LayoutInflater.from(container.context).inflate(R.layout.item_send_onboarding, container, false).apply {
            findViewById<ImageView>(R.id.iv_onboarding_top).setImageResource(page.bgTop)
            findViewById<ImageView>(R.id.iv_onboarding_image).setImageResource(page.image)
            findViewById<ImageView>(R.id.iv_onboarding_bottom).setImageResource(page.bgBot)
            findViewById<TextView>(R.id.tv_onboarding_title).text = page.title
            findViewById<TextView>(R.id.tv_onboarding_message).text = page.message
            container.addView(this)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
