/*
 * Shows the dashboard bonus as a total and a single row whose title is the bonus description. It
 * reads the same view model dashboard data as the commission page.
 */
package shared.modules.agent.dashboard.fragment

import com.ixrozo.android.R
import com.ixrozo.data.agent.model.DashboardCashback
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel

/**
 * The super dashboard's bonus: what it comes to and what earns it.
 */
class BonusFragment : RowsFragment<DashboardCashback>() {

    private val viewModel: SuperDashboardViewModel by viewModel()

    override fun load() = viewModel.dashboard

    override fun bind(data: DashboardCashback) {
        setTotal(getString(R.string.label_total_bonus, rupiah(data.bonus)))
        // With an empty value and a null action, the row shows only its text and ignores taps.
        setRows(listOf(Triple(data.bonusDescription, "", null)))
    }

    companion object {
        fun newInstance() = BonusFragment()
    }
}
