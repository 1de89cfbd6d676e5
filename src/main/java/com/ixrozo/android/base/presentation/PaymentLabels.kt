package com.ixrozo.android.base.presentation

import android.content.Context
import com.ixrozo.android.R
import org.joda.time.DateTime

/** The way to pay [code] as its kind and its name: ("Gerai Retail", "Alfamart"). */
fun bankLabel(code: String, context: Context): Pair<String, String> {
    val codes = context.resources.getStringArray(R.array.payment_codes)
    val names = context.resources.getStringArray(R.array.payment_code_names)
    return context.getString(R.string.label_convenience_store) to (names.getOrNull(codes.indexOf(code)) ?: code)
}

/** [dateTime] as its Indonesian date and its time with its zone: ("4 November 2020,", "09:15 WIB"). */
fun dateTimeLabel(dateTime: DateTime, context: Context): Pair<String, String> {
    val (date, time) = formatDateParts(dateTime, context)
    return "$date," to "$time " + formatDateTime(dateTime, context).second
}
