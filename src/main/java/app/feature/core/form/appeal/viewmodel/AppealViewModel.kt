package app.feature.core.form.appeal.viewmodel

import androidx.lifecycle.LiveData
import app.common.data.user.remote.auth.TempTokenResponse
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.IoThreadScheduler
import com.ixrozo.android.arch.extension.plus
import com.ixrozo.android.arch.viewmodel.BaseViewModel
import com.ixrozo.data.agent.AgentAPI
import core.modules.data.user.cache.UserPrefCache

/**
 * The appeal of a blocked account. A verified phone buys a temporary session, kept as the session
 * token so that the survey's calls carry it; leaving the appeal ends that session.
 */
class AppealViewModel(
    private val agentApi: AgentAPI,
    private val userPrefCache: UserPrefCache
) : BaseViewModel() {

    fun verifyPhone(phoneVerification: String): LiveData<Resource<TempTokenResponse>> =
        compositeDisposable + agentApi.getTempToken(phoneVerification)
            .map { it.body()!! }
            .doOnNext { userPrefCache.authToken = it.token }
            .compose(IoThreadScheduler())

    fun submit() {
        userPrefCache.authToken = null
    }
}
