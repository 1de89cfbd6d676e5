package n.j.b.d.i

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment

/**
 * The agent tab.
 */
class AgentMainFragment : HomeTabFragment(R.string.title_agent) {

    override fun content(tab: Int): CharSequence = getString(R.string.empty_agent)

    companion object {
        fun newInstance(navIndex: Int) = AgentMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
