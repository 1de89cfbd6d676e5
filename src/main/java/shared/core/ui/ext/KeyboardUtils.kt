package shared.core.ui.ext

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

    /** Runs [onSearch] when the keyboard's search (or done) key is pressed in [editText]. */
    fun setOnSearchListener(editText: EditText, onSearch: () -> Unit) = editText.setOnEditorActionListener { _, _, _ ->
        onSearch()
        true
    }

    /** Whether the keyboard comes up by itself when [editText] gets the focus. */
    fun setAutoShow(editText: EditText, autoShow: Boolean) {
        editText.showSoftInputOnFocus = autoShow
    }
}
