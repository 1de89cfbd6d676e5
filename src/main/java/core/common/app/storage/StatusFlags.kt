package core.common.app.storage

import android.content.Context

/**
 * Marks kept on the device of what the agent has used (e.g. "AKTIF_debt" once a debt is recorded).
 */
class StatusFlags(context: Context) {

    private val preferences = context.getSharedPreferences("status_flags", Context.MODE_PRIVATE)

    fun mark(key: String) = preferences.edit().putBoolean(key, true).apply()

    fun isMarked(key: String) = preferences.getBoolean(key, false)
}
