/*
 * Exposes the two AgentAPI shop-setting calls as LiveData of Resource. Each Rx stream is added to
 * compositeDisposable, moved to the IO scheduler, and turned into LiveData by endingLoading.
 */
package shared.core.feature.domain.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.StoreSetting
import com.ixrozo.data.agent.model.StoreSettingRequest

/**
 * The agent's shop settings: loading them and saving a change.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * A response with a null body throws inside map and fails the stream.
     */
    fun storeData(): LiveData<Resource<StoreSetting>> =
        (compositeDisposable + agentApi.getStoreSetting().map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()

    /**
     * The save answer's content is dropped; only completion matters.
     */
    fun saveStore(request: StoreSettingRequest): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.saveStoreSetting(request).map { Unit }.compose(IoThreadScheduler())).endingLoading()
}
