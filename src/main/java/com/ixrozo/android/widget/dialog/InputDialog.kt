/*
 * Inflates a layout with a title, a label, one text field and a save button, filling them from
 * Params. The save button hands the trimmed text to the callback only when something remains, so a
 * blank entry keeps the dialog open.
 */
package com.ixrozo.android.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixrozo.android.R

/**
 * Asks for one number; a non-empty answer goes to the callback on saving.
 */
class InputDialog(context: Context, private val params: Params) : Dialog(context) {

    class Params(val title: String, val label: String, val hint: String, val callback: (String) -> Unit, val actionText: String? = null)

    /** An input asked by [message], whose [actionText] button hands it to [action]. */
    class InputDialogConfig(
        val title: String, val message: String, val inputType: Int, val hint: String, val actionText: String, val action: (String) -> Unit
    )

    /**
     * Maps a config onto Params: the message fills the label and the action becomes the callback.
     */
    constructor(context: Context, config: InputDialogConfig) :
        this(context, Params(config.title, config.message, config.hint, config.action, config.actionText))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        findViewById<TextView>(R.id.tv_dialog_title).text = params.title
        findViewById<TextView>(R.id.tv_dialog_label).text = params.label
        val input = findViewById<EditText>(R.id.et_dialog_input).apply { hint = params.hint }
        /**
         * A null actionText leaves the button's text as the layout sets it.
         */
        findViewById<Button>(R.id.btn_dialog_save).apply { params.actionText?.let { text = it } }.setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                // The dialog closes before the callback runs.
                dismiss()
                params.callback(text)
            }
        }
    }
}
