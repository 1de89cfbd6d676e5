package shared.core.ui.ext

import android.widget.EditText

/**
 * Text field helpers.
 */
object KeyboardUtils {

    fun clearText(editText: EditText) = editText.text.clear()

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
