package app.module.main.store.preference

import android.content.SharedPreferences

/**
 * The last dormant flag the server gave, kept for the screens that check it offline.
 */
class DormantPreferences(private val prefs: SharedPreferences) {

    val isDormant: Boolean get() = prefs.getBoolean("is_dormant", false)

    fun setDormant(isDormant: Boolean) {
        prefs.edit().putBoolean("is_dormant", isDormant).apply()
    }
}
