/*
 * Adds a full-width button pinned to the bottom of a ConstraintLayout, and routes both its click
 * and the keyboard's done action to one replaceable callback. That callback does nothing until
 * setOnButtonClick or setOnSubmitClickListener sets it.
 */
package app.module.feature.widget

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * A button at the bottom of [container]; the done key of an attached input presses it.
 */
class BottomActionBar(activity: Activity, container: ConstraintLayout, margin: Int) {

    /**
     * A generated id is needed because ConstraintSet links views by id.
     */
    private val button = Button(activity).apply { id = android.view.View.generateViewId() }
    private var onClick: () -> Unit = {}

    init {
        // A width of 0 with start and end constraints makes the button span the container between
        // the margins.
        container.addView(button, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        ConstraintSet().apply {
            // Cloning first keeps the container's existing constraints; applyTo then writes them
            // back with the button's three edges added.
            clone(container)
            connect(button.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
            connect(button.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
            connect(button.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
            applyTo(container)
        }
        button.setOnClickListener { onClick() }
    }

    fun attachInput(input: EditText) {
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE && button.isEnabled).also { if (it) onClick() }
        }
    }

    fun setButtonText(text: String) {
        button.text = text
    }

    fun setOnButtonClick(action: () -> Unit) {
        onClick = action
    }

    fun setOnSubmitClickListener(action: () -> Unit) = setOnButtonClick(action)

    fun setButtonEnabled(enabled: Boolean) {
        button.isEnabled = enabled
    }
}
