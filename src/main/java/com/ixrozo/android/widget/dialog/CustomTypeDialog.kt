package com.ixrozo.android.widget.dialog

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * Asks for a text of the user's own (a type that the list lacks); the button takes it when it is
 * not blank.
 */
class CustomTypeDialog(private val context: Context, private val params: Params) {

    class Params(val title: String, val label: String, val buttonText: String, val onSubmit: (String) -> Unit)

    fun show() {
        val input = EditText(context).apply { hint = params.label }
        val dialog = AlertDialog.Builder(context)
            .setTitle(params.title)
            .setView(input)
            .setPositiveButton(params.buttonText, null)
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isEmpty()) {
                input.error = params.label
            } else {
                dialog.dismiss()
                params.onSubmit(text)
            }
        }
    }
}
