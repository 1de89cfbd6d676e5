package core.common.domain.push.usecase

import android.util.Log
import com.ixrozo.data.agent.AgentAPI
import com.ixrozo.data.agent.model.FcmTokenRequest
import javax.inject.Inject

/**
 * Sends the device's push token to the server (for the agent signed in), blocking until it is
 * sent; a refusal (no session yet) is only logged, as the token is sent again at the next change.
 */
class StoreFirebaseTokenUseCase @Inject constructor(private val agentApi: AgentAPI) {

    fun execute(token: String) {
        agentApi.storeFcmToken(FcmTokenRequest(token)).blockingSubscribe({}, { Log.w("StoreFirebaseToken", it) })
    }
}
