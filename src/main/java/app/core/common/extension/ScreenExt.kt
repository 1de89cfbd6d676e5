package app.core.common.extension

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.shared.common.SimpleTextWatcher

/**
 * Hides the keyboard from the focused view of this screen.
 */
fun Activity.closeKeyboard() {
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * This many dp in pixels on [context]'s screen.
 */
fun dpToPx(dp: Int, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

/**
 * Runs [action] after each change of the text.
 */
fun EditText.onChange(action: () -> Unit) = addTextChangedListener(object : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) = action()
})
