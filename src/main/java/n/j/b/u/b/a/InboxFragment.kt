package n.j.b.u.b.a

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment

/**
 * The inbox tab: notifications and help tickets.
 */
class InboxFragment : HomeTabFragment(R.string.title_inbox, listOf(R.string.tab_inbox_notification, R.string.tab_inbox_ticket)) {

    override fun content(tab: Int): CharSequence = getString(if (tab == 0) R.string.empty_notification else R.string.empty_ticket)

    companion object {
        fun newInstance(navIndex: Int) = InboxFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
