package n.j.b.o.e

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixrozo.android.R

/**
 * A tab of the home screen: its title, its own inner tabs if it has any, and its content.
 */
abstract class HomeTabFragment(
    @StringRes private val title: Int,
    @StringRes private val tabs: List<Int> = emptyList()
) : Fragment(R.layout.fragment_home_tab) {

    protected var selectedTab = 0
        private set

    /**
     * The content shown under the inner tab at [tab].
     */
    abstract fun content(tab: Int): CharSequence

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_tab_title).setText(title)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.visibility = if (tabs.isEmpty()) View.GONE else View.VISIBLE
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it), false) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = selectTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        selectTab(selectedTab)
    }

    fun selectTab(index: Int) {
        selectedTab = index
        val view = view ?: return
        view.findViewById<TabLayout>(R.id.tab_layout).run { if (tabCount > index) selectTab(getTabAt(index)) }
        view.findViewById<TextView>(R.id.tv_tab_content).text = content(index)
        onTabShown(index)
    }

    /**
     * Called when the inner tab at [tab] is shown, for a tab whose content is loaded.
     */
    protected open fun onTabShown(tab: Int) {}

    companion object {
        const val KEY_NAV_INDEX = "NAV_INDEX"
    }
}
