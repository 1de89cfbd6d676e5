/*
 * Builds the account tab on HomeTabFragment with no inner tabs. The content line formats the
 * stored user's name, phone and agent id into label_account. Under that line, three menu rows are
 * inflated, and each one starts its intent when tapped. onResume selects tab 0 again, which
 * rebuilds the content from the stored user every time the tab comes back.
 */
package n.j.b.g0.f

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.R
import com.ixrozo.android.devicemanagement.presentation.activity.SessionManagementActivity
import com.ixrozo.android.user.account.activity.InformationAccountActivity
import com.ixrozo.android.user.account.activity.SettingAccountActivity
import n.j.b.o.e.HomeTabFragment
import org.koin.android.ext.android.inject

/**
 * The account tab: who is signed in, and the account's screens.
 */
class AccountMainFragment : HomeTabFragment(R.string.title_account) {

    /**
     * Read on each content call, not cached, so the text follows whatever user is stored at that
     * moment.
     */
    private val userPreferenceDataRepository: UserPreferenceDataRepository by inject()

    /**
     * With no stored user the content is empty; a null agentId is shown as an empty string.
     */
    override fun content(tab: Int): CharSequence {
        val user = userPreferenceDataRepository.user ?: return ""
        return getString(R.string.label_account, user.name, user.phone, user.agentId.orEmpty())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The intents are built once per view creation and reused on every tap of their row.
        val menu = listOf(
            R.string.title_setting_account to SettingAccountActivity.createIntent(requireContext()),
            R.string.title_session_management to SessionManagementActivity.createIntent(requireContext()),
            R.string.title_account_information to Intent(requireContext(), InformationAccountActivity::class.java)
        )
        menu.forEach { (title, intent) ->
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_setting_menu, view as LinearLayout, false)
            row.findViewById<TextView>(R.id.tv_setting_title).setText(title)
            row.setOnClickListener { startActivity(intent) }
            view.addView(row)
        }
    }

    override fun onResume() {
        super.onResume()
        // selectTab(0) calls content(0) again, so a user changed in preferences while away shows
        // on return.
        selectTab(0)
    }

    companion object {
        fun newInstance(navIndex: Int) = AccountMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
