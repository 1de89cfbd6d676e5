/*
 * Shows an AlertDialog holding one EditText and a positive button that passes the trimmed text to
 * the callback only when it is non-empty.
 */
package com.ixrozo.android.widget.dialog

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixrozo.android.R

/**
 * Asks for a few words; a non-empty answer goes to [Config.callback].
 */
class ReasonInputDialog(private val activity: Activity, private val config: Config) {

    class Config(val title: String, val hint: String, val buttonTitle: String, val callback: (String) -> Unit)

    fun show() {
        val input = EditText(activity).apply {
            id = R.id.et_reason
            hint = config.hint
        }
        /**
         * The button gets a null listener and is wired after show(), because getButton only works
         * once the dialog is shown. The new listener replaces the default dismiss-on-click, so
         * blank input keeps the dialog open.
         */
        val dialog = AlertDialog.Builder(activity).setTitle(config.title).setView(input).setPositiveButton(config.buttonTitle, null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                dialog.dismiss()
                config.callback(text)
            }
        }
    }
}
