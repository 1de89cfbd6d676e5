package core.app.main.widget.input.watcher

import android.text.Editable
import app.shared.common.SimpleTextWatcher

/**
 * After each change of the text, tells [onResult] whether [predicate] holds for it now.
 */
class TextChangeWatcher(private val predicate: () -> Boolean, private val onResult: (Boolean) -> Unit) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) = onResult(predicate())
}
