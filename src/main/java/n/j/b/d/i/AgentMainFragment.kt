/*
 * Builds the agent tab as one list of screens. Each entry pairs a title string resource with a
 * lambda that builds that screen's Intent. The entries are turned into rows for
 * RowsFragment.RowAdapter, and tapping a row builds its intent and starts it. On the first view
 * creation of an instance, the fragment also asks the hosting activity for the "tuts_level"
 * tutorial, provided the activity implements TutorialListener.
 */
package n.j.b.d.i

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.agent.activity.AgentLevelLandingActivity
import com.ixrozo.android.agent.activity.AgentLevelOnboardingActivity
import com.ixrozo.android.agent.activity.DashboardPremiumActivity
import com.ixrozo.android.agent.activity.DashboardSuperActivity
import com.ixrozo.android.agent.activity.DormantDetailActivity
import com.ixrozo.android.agent.activity.StoreSettingActivity
import com.ixrozo.android.agent.activity.TermsAndConditionPartnershipActivity
import com.ixrozo.android.cashback.activity.CashbackMutationActivity
import n.j.b.o.c.TutorialListener
import n.j.b.o.e.HomeTabFragment.Companion.KEY_NAV_INDEX
import shared.modules.agent.dashboard.fragment.RowsFragment

/**
 * The agent tab: the agent's own screens, one row each.
 */
class AgentMainFragment : Fragment(R.layout.fragment_agent_main) {

    /**
     * A field of the fragment, not of its view, so it keeps its value when the same instance
     * creates its view again; only a new instance asks for the tutorial again.
     */
    private var tutorialRequested = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_tab_title).setText(R.string.title_agent)
        val context = requireContext()
        // The intents are lambdas, so each one is built only when its row is tapped, with the
        // context taken here; both level screens are opened with "premium". The list order is the
        // row order.
        val screens = listOf(
            R.string.title_agent_level to { AgentLevelLandingActivity.createIntent(context, "premium") },
            R.string.title_agent_upgrade to { AgentLevelOnboardingActivity.createIntent(context, "premium") },
            R.string.title_dashboard_premium to { DashboardPremiumActivity.createIntent(context) },
            R.string.title_dashboard_super to { DashboardSuperActivity.createIntent(context) },
            R.string.title_cashback_mutation to { CashbackMutationActivity.createIntent(context) },
            R.string.title_store_setting to { StoreSettingActivity.createIntent(context) },
            R.string.title_dormant_detail to { DormantDetailActivity.createIntent(context) },
            R.string.title_partnership_terms to { TermsAndConditionPartnershipActivity.createIntent(context) },
        )
        view.findViewById<RecyclerView>(R.id.rv_agent_menu).run {
            layoutManager = LinearLayoutManager(context)
            // Each pair becomes a Triple of the resolved title, the "›" marker and a click action
            // that builds and starts the intent.
            adapter = RowsFragment.RowAdapter(screens.map { (title, intent) -> Triple(getString(title), "›") { startActivity(intent()) } })
        }
        // the level's coach mark, asked for once, as the home tab asks for its own
        if (!tutorialRequested) (activity as? TutorialListener)?.onTutorialRequested("tuts_level")
        // Set whether or not the activity is a TutorialListener, so a host that cannot take the
        // request never gets it later either.
        tutorialRequested = true
    }

    companion object {
        /**
         * Stores the nav index under HomeTabFragment's KEY_NAV_INDEX, the same key the other home
         * tabs use.
         */
        fun newInstance(navIndex: Int) = AgentMainFragment().apply { arguments = bundleOf(KEY_NAV_INDEX to navIndex) }
    }
}
