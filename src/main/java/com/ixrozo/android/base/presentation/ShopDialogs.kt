package com.ixrozo.android.base.presentation

import android.content.Context

fun ConfirmationDialogConfig(title: String, message: String, cancelText: String, continueText: String, continueButtonAction: () -> Unit) =
    ConfirmationDialogData(title, message, cancelText, continueText, continueButtonAction)

/** Dates from the server as the screens show them: "17 Des 2026 10:30". */
object DateFormatter {
    fun format(date: String, context: Context): String = ActivityUtils.formatDate(date, context).let { "${it.first} ${it.second}" }
}
