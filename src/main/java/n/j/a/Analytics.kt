// Stand-in for the analytics service, which can't be had here: screen views go to Logcat.
package n.j.a

import android.util.Log

object Analytics {

    fun logScreen(screenName: String) {
        Log.i("Analytics", "screen: $screenName")
    }

    fun logEvent(eventName: String) {
        Log.i("Analytics", "event: $eventName")
    }

    fun track(eventName: String, properties: Map<String, Any?> = emptyMap()) {
        Log.i("Analytics", "event: $eventName $properties")
    }

    fun trackEvent(eventName: String) = logEvent(eventName)
}
