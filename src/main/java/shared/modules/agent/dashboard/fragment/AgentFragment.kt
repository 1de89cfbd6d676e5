/*
 * Fills RowsFragment's total and rows from the cashback data that
 * SuperDashboardViewModel.dashboard provides. One row per level shows that level's downline count
 * and opens the downline list for the level.
 */
package shared.modules.agent.dashboard.fragment

import com.ixrozo.android.R
import com.ixrozo.android.agent.activity.DashboardSuperDownlineListActivity
import com.ixrozo.data.agent.model.DashboardCashback
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel

/**
 * The super dashboard's referred agents, counted by level; each level opens its list.
 */
class AgentFragment : RowsFragment<DashboardCashback>() {

    private val viewModel: SuperDashboardViewModel by viewModel()

    override fun load() = viewModel.dashboard

    override fun bind(data: DashboardCashback) {
        // The total sums every value in downlines, including levels that have no row below.
        setTotal(getString(R.string.label_total_downline, data.downlines.values.sum()))
        setRows(listOf("superpremium" to R.string.label_super, "premium" to R.string.label_premium, "regular" to R.string.label_regular).map { (level, name) ->
            Triple(getString(R.string.label_agent_level, getString(name)), (data.downlines[level] ?: 0).toString()) {
                startActivity(DashboardSuperDownlineListActivity.createIntent(requireContext(), level))
            }
        })
    }

    companion object {
        fun newInstance() = AgentFragment()
    }
}
