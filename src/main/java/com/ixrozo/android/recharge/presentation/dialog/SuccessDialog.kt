/*
 * Builds, without showing, an alert with a title, a message and one button whose action runs on
 * tap; callers must call show().
 */
package com.ixrozo.android.recharge.presentation.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Tells that a change is done, with one button. */
object SuccessDialog {

    class Data(val title: String, val description: String, val button: Pair<String, () -> Unit>)

    fun create(activity: Activity, data: Data): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(data.title)
            .setMessage(data.description)
            .setPositiveButton(data.button.first) { _, _ -> data.button.second() }
            .create()
}
