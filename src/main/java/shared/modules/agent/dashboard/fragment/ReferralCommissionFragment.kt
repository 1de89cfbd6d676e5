/*
 * Shows the referral commissions of the level passed in its arguments. The zipped total is on top,
 * and each item gets a row that cannot be tapped, with title over date and the amount as the
 * value.
 */
package shared.modules.agent.dashboard.fragment

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import com.ixrozo.data.agent.model.CommissionItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel

/**
 * The referral commissions from agents of one level, with their total.
 */
class ReferralCommissionFragment : RowsFragment<Pair<Double, List<CommissionItem>>>() {

    private val viewModel: SuperDashboardViewModel by viewModel()

    /**
     * requireArguments throws unless newInstance set the arguments. A missing LEVEL entry is
     * turned into a non-null string through orEmpty.
     */
    override fun load() = viewModel.referral(requireArguments().getString(KEY_LEVEL).orEmpty())

    override fun bind(data: Pair<Double, List<CommissionItem>>) {
        setTotal(getString(R.string.label_total_commission, rupiah(data.first)))
        setRows(data.second.map { Triple(it.title + "\n" + it.date, rupiah(it.amount), null) }, getString(R.string.label_commission_empty))
    }

    companion object {
        private const val KEY_LEVEL = "LEVEL"

        fun newInstance(level: String) = ReferralCommissionFragment().apply { arguments = bundleOf(KEY_LEVEL to level) }
    }
}
