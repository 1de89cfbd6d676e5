/*
 * Loads the premium dashboard by running the downline summary and prize list requests together and
 * combining their bodies into one DashboardData.
 */
package app.modules.agent.premium.viewmodel

import androidx.lifecycle.LiveData
import app.modules.agent.premium.model.DashboardData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import io.reactivex.rxjava3.core.Observable

/**
 * The premium dashboard: the referred agents' summary (`GET v1/me/downlines/summary`) and the
 * rewards (`GET v1/me/rewards`).
 */
class DashboardViewModel(private val agentApi: AgentAPI) : BaseViewModel() {
    fun dashboard(): LiveData<Resource<DashboardData>> =
        (compositeDisposable + Observable.zip(agentApi.getDownlineSummary(), agentApi.getPrizeList(), { summary, prizes ->
            DashboardData(summary.body()!!.commission, summary.body()!!.agents, prizes.body()!!.rewards.map { it.item to it.balance })
        }).compose(IoThreadScheduler())).endingLoading()
}
