package com.ixrozo.design.keyboard

import android.view.KeyEvent
import android.view.inputmethod.InputConnection

/**
 * Sends the key action of a pressed keypad key to an input: the KeypadButton `action` values
 * are [KeyEvent] key codes (digits, delete, clear) and [ACTION_TRIPLE_ZERO]. Digits and triple
 * zero are typed at the caret, delete takes away the character before it, clear empties the
 * input. Other actions, and an input that gives no connection (not editable), do nothing.
 */
class KeypadInputHandler(private val inputConnection: InputConnection?) {

    fun handleAction(action: Int) {
        val input = inputConnection ?: return
        when (action) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> input.commitText("${action - KeyEvent.KEYCODE_0}", 1)
            ACTION_TRIPLE_ZERO -> input.commitText("000", 1)
            KeyEvent.KEYCODE_DEL -> input.deleteSurroundingText(1, 0)
            KeyEvent.KEYCODE_CLEAR -> {
                input.performContextMenuAction(android.R.id.selectAll)
                input.commitText("", 1)
            }
        }
    }

    companion object {
        /** No key code stands for "000"; the `triple_zero` value of the `action` attribute. */
        const val ACTION_TRIPLE_ZERO = 1000
    }
}
