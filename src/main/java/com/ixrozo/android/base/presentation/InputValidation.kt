package com.ixrozo.android.base.presentation

import android.widget.Button
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged

/**
 * Enables a submit button only while its field's input is valid, and runs the submit on a tap.
 */
object InputValidation {

    fun bind(input: EditText, button: Button, isValid: () -> Boolean, onSubmit: () -> Unit) {
        button.isEnabled = isValid()
        input.doAfterTextChanged { button.isEnabled = isValid() }
        button.setOnClickListener { if (isValid()) onSubmit() }
    }
}
