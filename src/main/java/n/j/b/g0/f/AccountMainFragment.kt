package n.j.b.g0.f

import androidx.core.os.bundleOf
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.R
import n.j.b.o.e.HomeTabFragment
import org.koin.android.ext.android.inject

/**
 * The account tab: who is signed in.
 */
class AccountMainFragment : HomeTabFragment(R.string.title_account) {

    private val userPreferenceDataRepository: UserPreferenceDataRepository by inject()

    override fun content(tab: Int): CharSequence {
        val user = userPreferenceDataRepository.user ?: return ""
        return getString(R.string.label_account, user.name, user.phone, user.agentId.orEmpty())
    }

    companion object {
        fun newInstance(navIndex: Int) = AccountMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
