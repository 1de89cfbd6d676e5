package shared.core.ui

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher for the callers that only want the text after each change.
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {}
}
