// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: only the members
// the app calls. FlowLog keeps the minimum level of DBFlow's log messages.
package com.raizlabs.android.dbflow.config

object FlowLog {

    enum class Level { V, D, I, W, E }

    private var minimumLevel = Level.E

    @JvmStatic
    fun setMinimumLoggingLevel(level: Level) {
        minimumLevel = level
    }
}
