/*
 * Shows one status's cashbacks as a total line and as rows of title and date beside the amount. It
 * reads from a view model shared with the host activity, so every tab follows the same month
 * filter.
 */
package core.module.common.cashback.mutation

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import com.ixrozo.data.cashback.model.CashbackItem
import core.module.common.cashback.MutationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import shared.modules.agent.dashboard.fragment.RowsFragment

/**
 * The agent's cashbacks of one status in the month that the screen's filter picks, with their total.
 */
class MutationFragment : RowsFragment<Pair<Double, List<CashbackItem>>>() {

    private val viewModel: MutationViewModel by sharedViewModel()

    /**
     * The status comes from the arguments that newInstance sets as the enum name; valueOf throws
     * for any other string.
     */
    override fun load() = viewModel.mutations(StatusType.valueOf(requireArguments().getString(KEY_STATUS)!!))

    override fun bind(data: Pair<Double, List<CashbackItem>>) {
        setTotal(getString(R.string.label_total_cashback, rupiah(data.first)))
        setRows(data.second.map { Triple(it.title + "\n" + it.date, rupiah(it.amount), null) }, getString(R.string.label_cashback_empty))
    }

    companion object {
        private const val KEY_STATUS = "STATUS"

        fun newInstance(status: StatusType) = MutationFragment().apply { arguments = bundleOf(KEY_STATUS to status.name) }
    }
}
