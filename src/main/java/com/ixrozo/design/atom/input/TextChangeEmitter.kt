/*
 * Text watcher that pushes the field's full text into an Rx emitter.
 */
package com.ixrozo.design.atom.input

import android.text.Editable
import io.reactivex.rxjava3.core.ObservableEmitter
import app.shared.common.SimpleTextWatcher

class TextChangeEmitter(private val emitter: ObservableEmitter<String>) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        // Runs after every change, so each keystroke emits one value.
        emitter.onNext(editable.toString())
    }
}
