/*
 * Feeds a ViewPager one inflated TextView per description, adding it to the container when the
 * page is made and removing it when the page is destroyed; the view itself serves as the page's
 * key object.
 */
package app.modules.agent.level.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.ixrozo.android.R

/**
 * The level cards of the onboarding, one page each with the level's description.
 */
class LevelCardAdapter(private val descriptions: List<String>) : PagerAdapter() {

    override fun getCount() = descriptions.size

    /**
     * An identity check is enough because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        (LayoutInflater.from(container.context).inflate(R.layout.item_level_card, container, false) as TextView).also {
            it.text = descriptions[position]
            container.addView(it)
        }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
