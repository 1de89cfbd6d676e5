/*
 * Lists referred agents, one row each, with name over phone as the title and the join date as the
 * value. The list is filtered by an optional status argument and by the level read from the
 * hosting activity's intent.
 */
package shared.modules.agent.dashboard.fragment

import androidx.core.os.bundleOf
import com.ixrozo.android.R
import com.ixrozo.data.agent.model.DownlineList
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.viewmodel.SuperDashboardViewModel

/**
 * The agents referred at the level that the screen shows: those of one status, or all.
 */
class DownlineFragment : RowsFragment<DownlineList>() {

    private val viewModel: SuperDashboardViewModel by viewModel()

    /**
     * A fragment made by the no-argument newInstance has no arguments, so the status is null. The
     * view model then asks for every downline of the level instead of those of one status.
     */
    override fun load() = viewModel.downlines(arguments?.getString(KEY_STATUS), requireActivity().intent.getStringExtra("EXTRA_AGENT_LEVEL"))

    override fun bind(data: DownlineList) {
        setTotal(null)
        setRows(data.items.map { Triple(it.name + "\n" + it.phone, getString(R.string.label_downline_joined, it.joinedAt), null) },
            getString(R.string.label_downline_empty))
    }

    companion object {
        private const val KEY_STATUS = "STATUS"

        fun newInstance(status: String) = DownlineFragment().apply { arguments = bundleOf(KEY_STATUS to status) }

        fun newInstance() = DownlineFragment()
    }
}
