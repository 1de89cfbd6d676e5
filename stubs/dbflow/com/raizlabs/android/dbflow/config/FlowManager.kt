// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: only the members
// the app calls. FlowManager keeps the application context that the databases would open with.
package com.raizlabs.android.dbflow.config

import android.content.Context

object FlowManager {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
