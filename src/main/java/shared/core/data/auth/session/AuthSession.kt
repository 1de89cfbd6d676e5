package shared.core.data.auth.session

import android.content.Context
import core.modules.data.user.cache.UserPrefCache

/** The signed-in agent's session, for the web pages that the app opens on its behalf. */
class AuthSession(private val context: Context) {
    fun token(): String = UserPrefCache(context).authToken.orEmpty()
}
