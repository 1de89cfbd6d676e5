package core.modules.data.user.cache

import android.content.Context

/**
 * The signed-in user's session token, kept in the app's preferences across starts.
 */
class UserPrefCache(context: Context) {

    private val prefs = context.getSharedPreferences("user_pref_cache", Context.MODE_PRIVATE)

    var authToken: String?
        get() = prefs.getString("auth_token", null)
        set(value) = prefs.edit().putString("auth_token", value).apply()
}
