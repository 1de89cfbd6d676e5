/*
 * Writes error messages with their throwable to Logcat under one fixed tag.
 */
package lib.module.common.logging.api

import android.util.Log

class LogcatLogger : Logger {

    override fun error(message: String, throwable: Throwable) {
        Log.e("Ixrozo", message, throwable)
    }
}
