package n.j.b.o.e.b.b

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment

/**
 * The order tab: the agent's orders and the balance history.
 */
class OrderFragment : HomeTabFragment(R.string.title_order, listOf(R.string.tab_order_list, R.string.tab_order_wallet)) {

    override fun content(tab: Int): CharSequence = getString(if (tab == 0) R.string.empty_order else R.string.empty_wallet_transaction)

    companion object {
        fun newInstance(navIndex: Int) = OrderFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
