package lib.common.app.tracker

import android.app.Activity
import n.j.a.Analytics

/** Logs [activity] as a screen seen, by its class name. */
class ScreenTracker(activity: Activity) {
    init {
        Analytics.logScreen(activity.javaClass.simpleName)
    }
}
