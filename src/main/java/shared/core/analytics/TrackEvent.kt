package shared.core.analytics

import n.j.a.Analytics

/** Tracks an event (the analytics stand-in writes it to Logcat). */
fun trackEvent(eventName: String) = Analytics.trackEvent(eventName)
