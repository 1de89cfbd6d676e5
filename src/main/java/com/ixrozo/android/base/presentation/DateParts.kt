package com.ixrozo.android.base.presentation

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/**
 * [dateTime] as its Indonesian date and its time: "3 Juni 2020" to "14:05".
 */
fun formatDateParts(dateTime: DateTime, context: Context): Pair<String, String> {
    val locale = Locale("id", "ID")
    return DateTimeFormat.forPattern("d MMMM yyyy").withLocale(locale).print(dateTime) to
        DateTimeFormat.forPattern("HH:mm").withLocale(locale).print(dateTime)
}

fun formatTimeParts(dateTime: DateTime, context: Context): Pair<String, String> = formatDateParts(dateTime, context)

/**
 * [dateTime] as its date, its time and its date in full: ("3 Jun 2020", "14:05", "3 Juni 2020").
 */
fun formatDate(dateTime: DateTime, context: Context): Triple<String, String, String> {
    val locale = Locale("id", "ID")
    return Triple(
        DateTimeFormat.forPattern("d MMM yyyy").withLocale(locale).print(dateTime),
        formatDateParts(dateTime, context).second,
        formatDateParts(dateTime, context).first
    )
}
