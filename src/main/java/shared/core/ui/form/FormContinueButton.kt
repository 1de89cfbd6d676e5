package shared.core.ui.form

import android.app.Activity
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.view.ViewGroup
import com.ixrozo.android.R

/**
 * A form's continue button at the bottom of [viewGroup], disabled until the form is ready; the
 * keyboard's action key in a field set with [setContinueOnReadyKeyboard] presses it.
 */
class FormContinueButton(activity: Activity, viewGroup: ViewGroup) {

    private val button = Button(activity).apply {
        id = R.id.btn_form_continue
        isEnabled = false
    }
    private var onContinue: () -> Unit = {}

    init {
        viewGroup.addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        button.setOnClickListener { onContinue() }
    }

    fun setContinueOnReadyKeyboard(editText: EditText) = editText.setOnEditorActionListener { _, action, _ ->
        (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_DONE) && button.isEnabled && button.performClick()
    }

    fun setContinueLabel(label: String) {
        button.text = label
    }

    fun setContinue(enabled: Boolean) {
        button.isEnabled = enabled
    }

    fun setContinueListener(listener: () -> Unit) {
        onContinue = listener
    }
}
