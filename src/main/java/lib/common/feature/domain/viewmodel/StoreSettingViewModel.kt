package lib.common.feature.domain.viewmodel

import androidx.lifecycle.LiveData
import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.AgreementAcceptance
import lib.common.feature.domain.model.TermsAndConditionsAgreement

/**
 * The agreements the agent must accept: their texts, and the acceptance of each (an accepted one is
 * no longer pending for the signed-in user kept on the device).
 */
class StoreSettingViewModel(private val agentApi: AgentAPI, private val userPreferences: UserPreferenceDataRepository) : BaseViewModel() {

    fun getAgreement(type: String): LiveData<Resource<TermsAndConditionsAgreement>> =
        (compositeDisposable + agentApi.getAgreementDetail(type)
            .map { TermsAndConditionsAgreement(it.body()!!.content) }
            .compose(IoThreadScheduler())).endingLoading()

    fun acceptAgreement(type: String): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.postAgreement(listOf(AgreementAcceptance(type)))
            .doOnNext { userPreferences.user = userPreferences.user?.run { copy(pendingAgreements = pendingAgreements.orEmpty() - type) } }
            .compose(IoThreadScheduler())).endingLoading()
}
