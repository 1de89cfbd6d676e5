package com.ixrozo.android.base.presentation

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixrozo.android.recharge.util.setupToolbar
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/**
 * Helpers that screens share: dates shown the Indonesian way, linked sentences.
 */
object ActivityUtils {

    private val indonesian = Locale("id", "ID")

    /**
     * A server date in ISO 8601 ("2020-06-30", "2020-06-30T14:05:00", "2020-06-30T14:05+07:00") as its date and
     * its time as sent: ("30 Jun 2020", "14:05"); a date it can't read comes back as it is, with no time.
     */
    fun formatDate(date: String, context: Context): Pair<String, String> {
        val parsed = runCatching { DateTime.parse(date) }.getOrNull() ?: return date to ""
        return parsed.toString("dd MMM yyyy", indonesian) to parsed.toString("HH:mm", indonesian)
    }

    /**
     * [dateTime]'s date in full, "3 Juni 2020", once format() is asked.
     */
    fun dateFormatter(dateTime: DateTime, context: Context) = DateLabel(formatDateParts(dateTime, context).first)

    /**
     * [dateTime]'s date in full, as a label.
     */
    fun formatDate(dateTime: DateTime, context: Context) = dateFormatter(dateTime, context)

    /** [dateTime]'s month and year: ("Juni", "2020"). */
    fun toMonthYearLabel(dateTime: DateTime, context: Context): Pair<String, String> =
        DateTimeFormat.forPattern("MMMM").withLocale(indonesian).print(dateTime) to dateTime.year.toString()

    fun toDateLabel(dateTime: DateTime, context: Context): Pair<String, String> = formatDateParts(dateTime, context)

    /** [dateTime] as its date and time, and its zone's name, as the top-level [formatDateTime]. */
    fun formatDateTime(dateTime: DateTime, context: Context): Pair<String, String> =
        com.ixrozo.android.base.presentation.formatDateTime(dateTime, context)

    fun toShortDateLabel(dateTime: DateTime, context: Context): String = com.ixrozo.android.base.presentation.formatDate(dateTime, context).first

    class DateLabel(val text: String) {
        val label: String get() = text
        val first: String get() = text
        fun format() = text
        fun text() = text
    }

    fun setClickableSpans(textView: TextView, items: List<ClickableSpanItem>) =
        com.ixrozo.android.base.presentation.setClickableSpans(textView, items)

    /**
     * A caption that is a server date as "30 Jun 2020, 14:05"; any other caption as it is.
     */
    fun formatCaption(caption: String, context: Context): String =
        formatDate(caption, context).let { (date, time) -> if (time.isEmpty()) date else "$date, $time" }

    /**
     * The layout's toolbar as the screen's action bar, with the Up arrow.
     */
    fun setupActionBar(activity: AppCompatActivity) = activity.setupToolbar()


    fun splitDateTime(dateTime: String, context: Context) = com.ixrozo.android.base.presentation.splitDateTime(dateTime, context)

    fun configure(activity: Activity) = activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    /**
     * A one-field form: the keyboard comes up with it and the screen resizes above it.
     */
    fun prepare(activity: Activity) = activity.window.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    )
}
