/*
 * Turns the server's profile into a LoginResult and stores it in the preference repository each
 * time one arrives.
 */
package app.core.main.user.profile

import app.core.data.preference.repository.UserPreferenceDataRepository
import com.ixrozo.data.agent.AgentAPI
import core.modules.data.user.cache.UserPrefCache
import io.reactivex.rxjava3.core.Observable
import lib.module.domain.user.model.LoginResult

/**
 * Fetches the signed-in user's profile and keeps it for the screens that show it.
 */
class UserInteractor(
    private val agentApi: AgentAPI,
    private val userPrefCache: UserPrefCache,
    private val userPreferenceDataRepository: UserPreferenceDataRepository
) {

    fun fetchUser(): Observable<LoginResult> = agentApi.getMe().map {
        val me = it.body()!!
        // The token comes from UserPrefCache and is the empty string when none is cached. Saving
        // happens inside map, so each fetch overwrites the stored user.
        LoginResult(
            me.userId, me.email, me.phone, me.name, me.agentId, userPrefCache.authToken.orEmpty(),
            me.balance, me.dormantKpi, me.pendingAgreements
        ).also { user -> userPreferenceDataRepository.user = user }
    }
}
