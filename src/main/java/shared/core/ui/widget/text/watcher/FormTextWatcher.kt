package shared.core.ui.widget.text.watcher

import android.text.Editable
import android.text.TextWatcher

/**
 * After each change of a form's text, tells [apply] whether the form is now done ([isDone]).
 */
class FormTextWatcher(private val isDone: () -> Boolean, private val apply: (Boolean) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = apply(isDone())
}
