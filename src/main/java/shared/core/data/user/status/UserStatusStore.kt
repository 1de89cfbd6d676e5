package shared.core.data.user.status

import android.content.Context

/**
 * The agent's verification status as this device keeps it ("done" once verified; "" while unknown).
 */
class UserStatusStore(context: Context) {

    private val prefs = context.getSharedPreferences("user_status", Context.MODE_PRIVATE)

    fun status(): String = prefs.getString("status", null).orEmpty()
}
