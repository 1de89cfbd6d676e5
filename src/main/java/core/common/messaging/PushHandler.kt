// Stand-in for the marketing-push SDK's handler, which can't be had here: it keeps the token it is
// given and takes no message as its own, so every message goes to the app's notification.
package core.common.messaging

class PushHandler private constructor() {

    var token: String? = null
        private set

    fun isHandled(data: Map<String, String>): Boolean = false

    fun saveToken(token: String) {
        this.token = token
    }

    companion object {
        private val instance = PushHandler()

        fun getInstance() = instance
    }
}
