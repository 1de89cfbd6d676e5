package shared.modules.agent.dashboard.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.AgentLevelApi
import com.ixrozo.data.agent.model.CommissionItem
import com.ixrozo.data.agent.model.DashboardCashback
import com.ixrozo.data.agent.model.DownlineList
import io.reactivex.rxjava3.core.Observable

/**
 * The super agent's dashboard: commission totals, the commissions of each level with their total,
 * and the referred agents.
 */
class SuperDashboardViewModel(private val levelApi: AgentLevelApi, private val agentApi: AgentAPI) : BaseViewModel() {

    val dashboard: LiveData<Resource<DashboardCashback>> get() = load(levelApi.getDashboardCashback().map { it.body()!! })

    /** The referral commissions of [level] (first page) with their total. */
    fun referral(level: String): LiveData<Resource<Pair<Double, List<CommissionItem>>>> = load(
        Observable.zip(levelApi.getCashbackReferralTotal(level), levelApi.getCashbackReferral(level, 1)) { total, list ->
            total.body()!!.total to list.body()!!.items
        })

    /** The transaction commissions of [level] (first page) with their total. */
    fun transaction(level: String): LiveData<Resource<Pair<Double, List<CommissionItem>>>> {
        val query = mapOf("userLevel" to level, "page" to "1")
        return load(Observable.zip(levelApi.getCashbackTransactionTotal(query), levelApi.getCashbackTransaction(query)) { total, list ->
            total.body()!!.total to list.body()!!.items
        })
    }

    /** The referred agents of [level]: those of [status] ("active" or "passive"), or all when it is null. */
    fun downlines(status: String?, level: String?): LiveData<Resource<DownlineList>> = load(
        (if (status == null) agentApi.getAllDownlineList(level, 1) else agentApi.getDownlineList(status, level, 1)).map { it.body()!! })

    private fun <T> load(observable: Observable<T>) = (compositeDisposable + observable.compose(IoThreadScheduler())).endingLoading()
}
