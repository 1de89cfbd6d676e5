package shared.core.ui.ext

import android.widget.EditText

/**
 * Text field helpers.
 */
object KeyboardUtils {

    fun clearText(editText: EditText) = editText.text.clear()
}
