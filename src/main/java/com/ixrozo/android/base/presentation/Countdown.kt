package com.ixrozo.android.base.presentation

/** These millis as minutes and seconds, e.g. 119000 as "01:59". */
fun Long.toTimerCountdownFormat(): String = "%02d:%02d".format(this / 60_000, this / 1000 % 60)
