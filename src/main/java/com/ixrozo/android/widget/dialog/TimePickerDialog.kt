package com.ixrozo.android.widget.dialog

import android.content.Context

/**
 * Asks for a time of day, within the hours and minutes that [config] allows.
 */
class TimePickerDialog(private val context: Context, private val config: TimePickerConfig) {

    /**
     * The dialog's title, the hours and minutes it allows, and what a picked time does.
     */
    class TimePickerConfig(
        val title: String,
        val minHour: Int,
        val maxHour: Int,
        val minMinute: Int,
        val maxMinute: Int,
        val onPicked: (Int, Int) -> Unit
    )

    fun show() {
        android.app.TimePickerDialog(context, { _, hour, minute ->
            config.onPicked(hour.coerceIn(config.minHour, config.maxHour), minute.coerceIn(config.minMinute, config.maxMinute))
        }, config.minHour, config.minMinute, true).apply { setTitle(config.title) }.show()
    }
}
