/*
 * Loads the agreement detail for the key "privasi" from AgentAPI on the IO scheduler. The call is
 * tied to the view model's compositeDisposable and handed out as LiveData of Resource that the
 * caller observes.
 */
package modules.core.main.domain.viewmodel

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.AgreementDetail

/**
 * The privacy terms that a new agent agrees to by registering.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * A null response body makes the !! throw inside map, so the stream ends with an error instead
     * of a value.
     */
    fun loadTerms(): LiveData<Resource<AgreementDetail>> =
        (compositeDisposable + agentApi.getAgreementDetail("privasi").map { it.body()!! }.compose(IoThreadScheduler())).endingLoading()
}
