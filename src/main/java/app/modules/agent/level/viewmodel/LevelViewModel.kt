/*
 * Fetches the agent's level onboarding and passes on only its list of levels as a LiveData
 * resource.
 */
package app.modules.agent.level.viewmodel

import androidx.lifecycle.LiveData
import app.modules.agent.level.model.LevelItem
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI

/**
 * The agent levels of the agent's journey (`GET v1/users/me/journeys`).
 */
class LevelViewModel(private val agentApi: AgentAPI) : BaseViewModel() {
    fun levels(): LiveData<Resource<List<LevelItem>>> =
        (compositeDisposable + agentApi.getAgentLevelOnboarding().map { it.body()!!.levels }.compose(IoThreadScheduler())).endingLoading()
}
