package com.ixrozo.android.recharge.util

import android.app.Activity
import android.content.Intent

/**
 * Keeps the result callbacks of screens started for a result, by request code, until the
 * starting activity hands the result on through [handleActivityResult].
 */
object ActivityLauncher {

    class Callback {
        internal var result: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

        fun onResult(block: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
            result = block
        }
    }

    private val callbacks = mutableMapOf<Int, Callback>()

    internal fun register(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbacks.remove(requestCode)?.result?.invoke(requestCode, resultCode, data)
    }
}

/**
 * Starts [intent] for a result; the callbacks set in [block] run when [activity] hands the result
 * to [ActivityLauncher.handleActivityResult].
 */
fun launchForResult(activity: Activity, intent: Intent, requestCode: Int, block: ActivityLauncher.Callback.() -> Unit) {
    ActivityLauncher.register(requestCode, ActivityLauncher.Callback().apply(block))
    activity.startActivityForResult(intent, requestCode)
}
