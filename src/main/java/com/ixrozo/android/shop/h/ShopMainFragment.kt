package com.ixrozo.android.shop.h

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment

/**
 * The wholesale shop tab.
 */
class ShopMainFragment : HomeTabFragment(R.string.title_shop) {

    override fun content(tab: Int): CharSequence = getString(R.string.empty_shop)

    companion object {
        fun newInstance(navIndex: Int) = ShopMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
