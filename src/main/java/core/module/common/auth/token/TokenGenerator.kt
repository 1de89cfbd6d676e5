package core.module.common.auth.token

import android.content.Context
import core.modules.data.user.cache.UserPrefCache

/** The signed-in agent's token, for a web page of the server that the app opens on its behalf. */
class TokenGenerator(private val context: Context) {
    fun generate(): String = UserPrefCache(context).authToken.orEmpty()
}
