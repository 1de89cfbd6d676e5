/*
 * Shows one agent level's detail, fetched by the level key held in the fragment's arguments.
 * factory.create stores the key, load reads it and asks LevelDetailViewModel for the detail, and
 * bind turns the result into a header text and a list of rows.
 */
package app.modules.agent.level.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.AgentLevelDetail
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.modules.agent.dashboard.fragment.RowsFragment

/**
 * The page about one agent level: what it is, its benefits and its requirements.
 */
class LevelCatalog : RowsFragment<AgentLevelDetail>() {

    private val viewModel: LevelDetailViewModel by viewModel()

    /**
     * A missing key becomes an empty string and is still sent.
     */
    override fun load() = viewModel.detail(requireArguments().getString(KEY_LEVEL).orEmpty())

    override fun bind(data: AgentLevelDetail) {
        setTotal(data.title + "\n" + data.description)
        // Benefits come first, then requirements; each row is labelled with its kind and has no
        // third value.
        setRows(data.benefits.map { Triple(getString(R.string.label_level_benefit), it, null) } +
            data.requirements.map { Triple(getString(R.string.label_level_requirement), it, null) })
    }

    class LevelDetailViewModel(private val agentApi: AgentAPI) : BaseViewModel() {
        fun detail(level: String): LiveData<Resource<AgentLevelDetail>> =
            (compositeDisposable + agentApi.getAgentLevelDetail(level).map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()
    }

    object factory {
        fun create(level: String): Fragment = LevelCatalog().apply { arguments = bundleOf(KEY_LEVEL to level) }
    }

    companion object {
        private const val KEY_LEVEL = "LEVEL"
    }
}
