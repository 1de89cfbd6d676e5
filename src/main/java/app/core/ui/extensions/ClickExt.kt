package app.core.ui.extensions

import android.view.View

/**
 * Runs [action] on a click, at most once in [interval] ms, so that a double tap sends once.
 */
fun View.setClickListener(interval: Long = 500, action: (View) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= interval) {
            last = now
            action(it)
        }
    }
}
