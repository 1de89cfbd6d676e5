package shared.core.identity

import core.modules.data.user.cache.UserPrefCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The signed-in identity: its session token, which the API calls send, kept in the user cache.
 */
object IdentitiesHolder : KoinComponent {

    data class Identity(
        val agentId: String? = null,
        val token: String? = null,
        val tokenType: String? = null,
        val refreshToken: String? = null,
        val isDormant: Boolean = false
    )

    private val cache: UserPrefCache by inject()

    var identity = Identity()
        private set

    fun get() = this

    fun saveIdentity(identity: Identity) {
        this.identity = identity
        cache.authToken = identity.token
    }
}
