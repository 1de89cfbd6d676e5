/*
 * Maps the agent's verifications from the API into VerificationStatus values and returns them as
 * Resource LiveData.
 */
package app.core.feature.data.viewmodel

import androidx.lifecycle.LiveData
import app.core.feature.kyc.model.VerificationStatus
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI

/**
 * The agent's verifications (`GET v1/me/verifications`) as statuses: the identity verification is
 * the KYC, done once verified.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {
    /**
     * Only the code "IDENTITY" and the status "verified" are renamed; everything else passes
     * through unchanged. So (IDENTITY, verified) becomes (KYC, done), and (ADDRESS, pending) stays
     * (ADDRESS, pending).
     */
    fun getKycStatus(): LiveData<Resource<List<VerificationStatus>>> =
        (compositeDisposable + agentApi.getVerification().map { list ->
            list.map { VerificationStatus(if (it.code == "IDENTITY") "KYC" else it.code, if (it.status == "verified") "done" else it.status) }
        }.compose(IoThreadScheduler())).endingLoading()
}
