/*
 * Shows the dashboard's commission total as the sum of the referral and transaction commissions.
 * Below it is one row for each of the two, and tapping a row starts that commission's own list
 * screen.
 */
package shared.modules.agent.dashboard.fragment

import com.ixrozo.android.R
import com.ixrozo.android.agent.activity.DashboardSuperCashbackReferralActivity
import com.ixrozo.android.agent.activity.DashboardSuperCashbackTransactionActivity
import com.ixrozo.data.agent.model.DashboardCashback
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel

/**
 * The super dashboard's commissions: their total, and the referral and transaction commissions,
 * each opening its own list.
 */
class CommissionFragment : RowsFragment<DashboardCashback>() {

    private val viewModel: SuperDashboardViewModel by viewModel()

    override fun load() = viewModel.dashboard

    override fun bind(data: DashboardCashback) {
        // The total is added up here rather than read from the data. For example, 150,000 referral
        // plus 4,000 transaction shows as "Rp 154.000", which is what the agent test expects.
        setTotal(getString(R.string.label_total_commission, rupiah(data.referralCommission + data.transactionCommission)))
        setRows(listOf(
            Triple(getString(R.string.label_referral_commission), rupiah(data.referralCommission)) {
                // The lambda runs only on a tap, after binding, so requireContext is read then and
                // not while the rows are built.
                startActivity(DashboardSuperCashbackReferralActivity.createIntent(requireContext()))
            },
            Triple(getString(R.string.label_transaction_commission), rupiah(data.transactionCommission)) {
                startActivity(DashboardSuperCashbackTransactionActivity.createIntent(requireContext()))
            }
        ))
    }

    companion object {
        fun newInstance() = CommissionFragment()
    }
}
