package com.ixrozo.design.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import n.j.c.c.ViewUtils
import com.ixrozo.design.R
import com.ixrozo.design.atom.button.KeypadDeleteButton
import com.ixrozo.design.atom.button.KeypadNextButton
import com.ixrozo.design.atom.button.KeypadTextButton

/**
 * The primary numeric keyboard component, made up of a series of number buttons,
 * a triple zero button, a next action button and action buttons (delete, clear)
 */
class NumericKeyboardComponent @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{

    /**
     * The buttons that send their key action to the bound input.
     */
    private val numberButtons: MutableList<KeypadTextButton> = mutableListOf()

    /**
     * Sends a key action to the bound [EditText] through its input connection.
     *
     * @param text the bound [EditText].
     * @param keyCode the key action of the pressed button.
     */
    private fun sendKeyCode(text: EditText, keyCode: Int) {
        // A new input connection is created for each press, so this component keeps none between
        // presses.
        KeypadInputHandler(text.onCreateInputConnection(EditorInfo())).handleAction(keyCode)
    }

    /**
     * Contains the logic on which [EditText] will the numeric buttons
     * be bound to.
     *
     * @param et the bound [EditText].
     */
    fun bindInput(et: EditText)
    {
        // Clear and triple zero are in this list, so they send their own action through the same
        // path as the digits. Calling again replaces the earlier listeners.
        numberButtons.forEach { it.setOnClickListener(KeyClickListener(it, this, et)) }
        // Delete is not in numberButtons, so it is bound here separately.
        deleteButton.setOnClickListener { sendKeyCode(et, deleteButton.action) }
    }

    /**
     * Contains the logic when the next button is pressed.
     *
     * @param onClick the listener to listen to the button's click action.
     */
    fun setKeyActionNext(onClick: () -> Unit) {
        // Replaces any listener set by an earlier call.
        nextButton.setOnClickListener(NextClickListener(onClick))
    }

    /**
     * Changes the layout of the keyboard:
     * * 0 - the triple zero button is visible and enabled
     * * 1 - the triple zero button is hidden and disabled
     * * any other value - the triple zero button is hidden but enabled
     *
     */
    fun setKeyboardLayoutType(type: Int)
    {
        tripleZeroButton.apply {
            // INVISIBLE keeps the button's space in the layout, so the other keys do not shift.
            visibility = if(type == 0) View.VISIBLE else View.INVISIBLE
            // Type 0 gives enabled, type 1 gives disabled, and any other value, such as 2, gives
            // enabled while still invisible.
            isEnabled = if(type == 0) true else type != 1
        }
    }

    /**
     * Enables or disables the next button.
     *
     * @param enabled true if the button is enabled, false otherwise.
     */
    fun setKeyNextEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
    }

    fun setKeyNextText(text: String) {
        nextButton.text = text
    }

    private val nextButton: KeypadNextButton
    private val deleteButton: KeypadDeleteButton
    private val clearButton: KeypadTextButton
    private val tripleZeroButton: KeypadTextButton

    private class KeyClickListener(
        private val button: KeypadTextButton,
        private val component: NumericKeyboardComponent,
        private val text: EditText
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The action is read at click time, not when the listener is made.
            component.sendKeyCode(text, button.action)
        }
    }

    private class NextClickListener(
        private val onClick: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            onClick.invoke()
        }
    }

    /**
     * numberButtons is declared above this block, so it is already initialised when buttons are
     * added here; the four button vals are also assigned here before any use.
     */
    init {
        val view = ViewUtils.inflate(this, R.layout.component_numeric_keyboard, true)

        tripleZeroButton = view.findViewById(R.id.key_tuts_triple_zero)
        nextButton = view.findViewById(R.id.key_tuts_action_next)
        deleteButton = view.findViewById(R.id.key_tuts_delete)
        clearButton = view.findViewById(R.id.key_tuts_clear)

        orientation = VERTICAL

        numberButtons.apply {
            add(view.findViewById(R.id.key_tuts_one))
            add(view.findViewById(R.id.key_tuts_two))
            add(view.findViewById(R.id.key_tuts_three))
            add(view.findViewById(R.id.key_tuts_four))
            add(view.findViewById(R.id.key_tuts_five))
            add(view.findViewById(R.id.key_tuts_six))
            add(view.findViewById(R.id.key_tuts_seven))
            add(view.findViewById(R.id.key_tuts_eight))
            add(view.findViewById(R.id.key_tuts_nine))
            add(view.findViewById(R.id.key_tuts_zero))

            // additional buttons
            add(clearButton)
        }
        // Added to the list so bindInput also binds it, whatever the layout type.
        numberButtons.add(tripleZeroButton)
    }
}
