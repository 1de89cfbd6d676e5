package shared.core.app.widget

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.view.inputmethod.EditorInfo

/**
 * A continue button kept at the bottom of [parent]; the keyboard's action key in the field it is
 * attached to presses it too, while it is enabled.
 */
class Footer(activity: Activity, parent: FrameLayout, margin: Int) {

    private val button = Button(activity).apply {
        id = com.ixrozo.android.R.id.btn_footer_continue
        isEnabled = false
        parent.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            .apply { setMargins(margin, margin, margin, margin) })
    }

    fun attachTo(editText: EditText) = editText.setOnEditorActionListener { _, action, _ ->
        (action == EditorInfo.IME_ACTION_NEXT && button.isEnabled).also { if (it) button.performClick() }
    }

    fun setButtonText(text: String) {
        button.text = text
    }

    fun setOnContinue(onClick: () -> Unit) = button.setOnClickListener { onClick() }

    fun setContinueEnabled(enabled: Boolean) {
        button.isEnabled = enabled
    }
}
