package modules.core.main.handler

import app.core.data.preference.repository.UserPreferenceDataRepository
import core.modules.data.user.cache.UserPrefCache

/**
 * A new account was made: whoever was signed in on this device before is signed out, as the new
 * agent signs in next.
 */
class RegisterSuccessHandler(
    private val userPrefCache: UserPrefCache,
    private val userPreference: UserPreferenceDataRepository
) {
    fun onRegistered() {
        userPrefCache.authToken = null
        userPreference.user = null
    }
}
