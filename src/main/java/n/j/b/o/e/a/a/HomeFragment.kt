package n.j.b.o.e.a.a

import androidx.core.os.bundleOf
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment
import org.koin.android.ext.android.inject

/**
 * The home tab: the signed-in agent and the balance, with the products and credit tabs.
 */
class HomeFragment : HomeTabFragment(R.string.title_home, listOf(R.string.tab_home_products, R.string.tab_home_credit)) {

    private val userPreferenceDataRepository: UserPreferenceDataRepository by inject()

    override fun content(tab: Int): CharSequence {
        val user = userPreferenceDataRepository.user ?: return ""
        return getString(R.string.label_home_greeting, user.name, user.balance)
    }

    companion object {
        fun newInstance(navIndex: Int) = HomeFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
