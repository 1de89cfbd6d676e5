/*
 * Builds the PIN screen in onCreate. It sets the title from getPinTitle and lets the subclass set
 * up the field. The submit button is enabled only while isPinComplete holds, checked after every
 * edit. A tap on submit passes the field's current text to submitPin.
 */
package com.ixrozo.android.base.activity

import android.os.Bundle
import android.text.Editable
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.shared.common.SimpleTextWatcher
import com.ixrozo.android.R
import com.ixrozo.android.arch.error.showError
import com.ixrozo.design.atom.input.BigInputCustomView

/**
 * A PIN entry screen: the subclass sets up the field, says when the PIN is complete and takes it
 * on submit.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun setupPinInput()

    abstract fun isPinComplete(): Boolean

    abstract fun submitPin(pin: String)

    abstract fun getPinTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        findViewById<TextView>(R.id.tv_pin_title).text = getPinTitle()
        // This runs after setContentView and the title, so the subclass can already find the
        // layout's views here.
        setupPinInput()
        val input = findViewById<BigInputCustomView>(R.id.inputPin)
        val submit = findViewById<Button>(R.id.btn_pin_submit)
        // The button starts disabled. Only the watcher below turns it on, after the first text
        // change.
        submit.isEnabled = false
        input.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                submit.isEnabled = isPinComplete()
            }
        })
        submit.setOnClickListener { submitPin(input.text) }
    }

    /**
     * A null message falls back to the general error text.
     */
    fun showErrorMessage(message: String?) = showError(this, message ?: getString(R.string.error_general))
}
