/*
 * Loads the reasons a shop can be reported for and sends a report. Each call adds its stream to
 * the view model's compositeDisposable, composes it with IoThreadScheduler and returns it as
 * Resource LiveData through endingLoading. The two calls share no state and may run in any order.
 */
package app.common.core.domain.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.ReportReason
import com.ixrozo.data.agent.model.ReportRequest

/**
 * Reporting a shop of the directory: the reasons to choose from, and sending a report.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * The `!!` on the response body makes a missing body fail the stream with a
     * NullPointerException instead of emitting a null list.
     */
    fun getDirectoryList(): LiveData<Resource<List<ReportReason>>> =
        (compositeDisposable + agentApi.getReports().map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()

    /**
     * The shop id, reason and detail go into one ReportRequest exactly as given, without any
     * checks.
     */
    fun submitReport(shopId: String, reason: String, detail: String): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.postReport(ReportRequest(shopId, reason, detail)).compose(IoThreadScheduler())).endingLoading()
}
