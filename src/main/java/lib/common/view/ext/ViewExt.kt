package lib.common.view.ext

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import n.j.c.c.BackConfirmDialog

/** Puts the keyboard of [activity] away from this field. */
fun EditText.hide(activity: Activity) {
    clearFocus()
    BackConfirmDialog.hideKeyboard(activity)
}

/** Runs [action] when the keyboard's search key is pressed in this field. */
fun EditText.setOnImeSearch(action: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_SEARCH
    setOnEditorActionListener { _, id, _ ->
        (id == EditorInfo.IME_ACTION_SEARCH).also { if (it) action() }
    }
}
