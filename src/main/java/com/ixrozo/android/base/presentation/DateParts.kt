package com.ixrozo.android.base.presentation

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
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

/**
 * The server's time [dateTime] (ISO 8601) as its Indonesian date and time, as [formatDateParts].
 */
fun splitDateTime(dateTime: String, context: Context): Pair<String, String> = formatDateParts(DateTime.parse(dateTime), context)

/**
 * [dateTime] as its Indonesian date and time, and the name of its time zone by its offset ("3 Juni
 * 2020, 14:05" to "WIB").
 */
fun formatDateTime(dateTime: DateTime, context: Context): Pair<String, String> {
    val (date, time) = formatDateParts(dateTime, context)
    val hours = dateTime.zone.getOffset(dateTime) / 3_600_000
    return "$date, $time" to when (hours) {
        7 -> "WIB"
        8 -> "WITA"
        9 -> "WIT"
        else -> "UTC" + (if (hours < 0) "" else "+") + hours
    }
}

/** [millis] left as minutes and seconds: "01:05". */
fun formatCountdownTimer(millis: Long): String = "%02d:%02d".format(millis / 60_000, millis / 1000 % 60)

/** The day as it is read ("16 Juni 2020"), and how far it is from today ("3 hari lagi"). */
fun DateTime.getRelativeTimeString(context: Context): Pair<String, String> = toStartDateDuration(context)

/** This time as its Indonesian date and time, as [formatDateParts]. */
fun DateTime.splitDateTime(context: Context): Pair<String, String> = formatDateParts(this, context)

/** This time as an order shows when it was made: "4 November 2020, 09:15". */
fun DateTime.formatOrderDate(context: Context): String = formatDateParts(this, context).let { (date, time) -> "$date, $time" }
@JvmName("formatDateOf")
fun DateTime.formatDate(context: Context): Triple<String, String, String> = formatDate(this, context)

/** A track's time (ISO 8601) as its date and time, as [formatDateParts]. */
fun String.formatTrackDate(context: Context): Pair<String, String> = splitDateTime(this, context)

/** The first part of this text that [regex] matches (its first group, if it has one); null if none. */
fun String?.firstMatch(regex: String): String? =
    this?.let { Regex(regex).find(it) }?.let { it.groups.elementAtOrNull(1)?.value ?: it.value }

/** This date, written as [pattern] (in English), as its Indonesian date ("31 Desember 2030"); as it is if it is not. */
fun String?.formatDate(context: Context, pattern: String): String = this?.let {
    runCatching { formatDateParts(DateTimeFormat.forPattern(pattern).withLocale(Locale.US).parseDateTime(it), context).first }.getOrDefault(it)
}.orEmpty()

/** [time] as the agent reads it on the order and shop screens: in WIB, with the Indonesian month ("18 Des 2026 14:01"). */
fun wib(time: DateTime): String = time.withZone(DateTimeZone.forOffsetHours(7)).toString("dd MMM yyyy HH:mm", Locale("id", "ID"))
