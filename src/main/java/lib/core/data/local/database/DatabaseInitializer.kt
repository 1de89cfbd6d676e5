package lib.core.data.local.database

import android.content.Context

/**
 * Sets up the local database after FlowManager. No screen in this build keeps local tables, so
 * there is nothing to open yet.
 */
object DatabaseInitializer {

    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {
    }
}
