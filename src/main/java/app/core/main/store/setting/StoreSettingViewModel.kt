package app.core.main.store.setting

import androidx.lifecycle.LiveData
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.endingLoading
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.OtpVerificationRequest
import com.ixrozo.data.agent.model.StoreVerification

/**
 * The agent's verifications (identity, store, ...) with their states.
 */
class StoreSettingViewModel(private val agentApi: AgentAPI) : BaseViewModel() {

    /**
     * Each read asks the server again.
     */
    val verifications: LiveData<Resource<List<StoreVerification>>>
        get() = (compositeDisposable + agentApi.getVerification().compose(IoThreadScheduler())).endingLoading()

    /** Sends the code that the verification [verificationCode] sent by letter. */
    fun verifyOtp(verificationCode: String, otp: String): LiveData<Resource<Unit>> =
        (compositeDisposable + agentApi.verifyOtp(verificationCode, OtpVerificationRequest(otp)).compose(IoThreadScheduler())).endingLoading()
}
