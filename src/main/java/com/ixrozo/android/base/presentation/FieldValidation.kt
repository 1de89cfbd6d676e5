package com.ixrozo.android.base.presentation

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Keeps [button] enabled only while [isValid] holds for what is typed in [field]; a tap on it runs
 * [onSubmit].
 */
fun bindFieldValidation(field: EditText, button: View, isValid: () -> Boolean, onSubmit: () -> Unit) {
    button.isEnabled = isValid()
    field.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            button.isEnabled = isValid()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    button.setOnClickListener { onSubmit() }
}
