package common.core.ui.form.input.watcher

import android.text.Editable
import app.shared.common.SimpleTextWatcher

/** After each change of the text, [onResult] gets what [validate] says of the form. */
class ValidationTextWatcher(private val validate: () -> Boolean, private val onResult: (Boolean) -> Unit) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) = onResult(validate())
}
