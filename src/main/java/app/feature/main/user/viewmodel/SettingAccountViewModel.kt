/*
 * Reads from the current agent's profile whether a PIN has been set.
 */
package app.feature.main.user.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI

/**
 * The account settings: whether the agent has made a PIN yet.
 */
class SettingAccountViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * hasPin == true turns a null or false value into false; the result comes back as LiveData of
     * Resource states.
     */
    fun pinStatus(): LiveData<Resource<Boolean>> =
        (compositeDisposable + agentApi.getMe().map { it.body()!!.hasPin == true }.compose(IoThreadScheduler())).endingLoading()
}
