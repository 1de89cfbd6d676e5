package shared.core.ui.ext

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Text field helpers.
 */
object KeyboardUtils {

    fun clearText(editText: EditText) = editText.text.clear()

    /** Lets [editText] take the focus, with the system keyboard when [showKeyboard] (else only when tapped). */
    fun configure(editText: EditText, showKeyboard: Boolean) {
        editText.showSoftInputOnFocus = true
        if (showKeyboard) editText.requestFocus()
    }

    /** Runs [onSearch] when the keyboard's search (or done) key, or Enter, is pressed in [editText]. */
    fun setOnSearchListener(editText: EditText, onSearch: () -> Unit) = editText.setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event?.action != KeyEvent.ACTION_UP) onSearch()
            true
        } else {
            false
        }
    }

    /** Whether the keyboard comes up by itself when [editText] gets the focus. */
    fun setAutoShow(editText: EditText, autoShow: Boolean) {
        editText.showSoftInputOnFocus = autoShow
    }
}
