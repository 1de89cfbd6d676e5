package com.ixrozo.android.base.presentation

import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.shared.common.SimpleTextWatcher

/**
 * Enables [button] while [isValid] holds; a tap, or the keyboard's done while valid, runs [onSubmit];
 * typing runs [onChange].
 */
fun bindInputToButton(editText: EditText, button: View, isValid: () -> Boolean, onSubmit: () -> Unit, onChange: () -> Unit = {}) {
    button.isEnabled = isValid()
    editText.addTextChangedListener(object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            onChange()
            button.isEnabled = isValid()
        }
    })
    button.setOnClickListener { onSubmit() }
    editText.setOnEditorActionListener { _, action, _ ->
        (action == EditorInfo.IME_ACTION_DONE && isValid()).also { if (it) onSubmit() }
    }
}

object PasswordFieldBinder {
    fun bind(editText: EditText, button: View, isValid: () -> Boolean, onSubmit: () -> Unit, onChange: () -> Unit) =
        bindInputToButton(editText, button, isValid, onSubmit, onChange)
}

/**
 * Shows [button] only while [isValid] holds; a tap, or the keyboard's done while valid, runs
 * [onSubmit].
 */
fun bindTextInputAction(editText: EditText, button: View, isValid: () -> Boolean, onSubmit: () -> Unit) =
    bindInputToButton(editText, button, isValid, onSubmit) { button.visibility = if (isValid()) View.VISIBLE else View.GONE }
