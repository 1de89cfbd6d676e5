/*
 * A titled text input with an error line, an optional password visibility toggle and an optional
 * tooltip toggle that opens or closes a tooltip panel. The constructor inflates the layout, binds
 * the children, then applies XML attributes through the same public setters callers use later. The
 * password toggle appears only if requested and the field is already masked by its input type.
 * Clicking the toggle flips the masking and keeps the cursor where it was. Setting a non-null
 * error closes the tooltip panel.
 */
package com.ixrozo.design.atom.input

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.internal.CheckableImageButton
import com.ixrozo.common.extension.applyText
import com.ixrozo.design.R

class BigInputCustomView : RelativeLayout {

    val title: TextView
    val error: TextView
    val editText: EditText
    val passwordToggle: CheckableImageButton
    val tooltipToogle: CheckableImageButton

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.big_input_custom_view, this)

        title = findViewById(R.id.tv_big_input_title)
        error = findViewById(R.id.tv_big_input_error)
        editText = findViewById(R.id.et_big_input)
        passwordToggle = findViewById(R.id.iv_toggle_password)
        tooltipToogle = findViewById(R.id.iv_toggle_tooltip)

        // Without attributes, the views keep the layout's defaults, including the layout
        // visibility of both toggles.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.BigInputCustomView).apply {
                try {
                    val imeOptions = getInt(R.styleable.BigInputCustomView_imeOptions, 6)
                    val titleString = getString(R.styleable.BigInputCustomView_title)
                    val hint = getString(R.styleable.BigInputCustomView_hint)
                    // With no maxLength attribute the limit is Int.MAX_VALUE, so length is in
                    // effect unbounded.
                    val maxLength = getInt(R.styleable.BigInputCustomView_maxLength, Int.MAX_VALUE)
                    // Falls back to the edit text's current input type, so the layout's value
                    // survives when the attribute is absent.
                    val inputType = getInt(R.styleable.BigInputCustomView_inputType, editText.inputType)
                    val passwordToggleEnabled = getBoolean(R.styleable.BigInputCustomView_passwordToggle, false)
                    val tooltipToggleEnabled = getBoolean(R.styleable.BigInputCustomView_tooltipToggle, false)

                    with(editText) {
                        this.imeOptions = imeOptions
                        // Set before the password check below, because a password input type makes
                        // TextView install the PasswordTransformationMethod that isPasswordHidden
                        // tests.
                        this.inputType = inputType
                    }
                    setTitle(titleString)
                    setHint(hint)
                    setMaxLength(maxLength)
                    // For example, passwordToggle true with a plain text input type shows no
                    // toggle, because the field is not masked.
                    setPasswordToggle(passwordToggleEnabled && isPasswordHidden)
                    setTooltipToggle(tooltipToggleEnabled)
                } finally {
                    recycle()
                }
            }
        }
    }

    fun setTitle(value: CharSequence?) {
        title.applyText(value)
    }

    @SuppressLint("RestrictedApi")
    fun setError(value: CharSequence?) {
        error.applyText(value)
        // Only a non-null value, even an empty one, unchecks the tooltip and hides its panel. A
        // null value leaves the tooltip as it was.
        if (value != null) {
            tooltipToogle.isChecked = false
            findViewById<LinearLayout>(R.id.ll_tooltip).visibility = View.GONE
        }
    }

    fun setHint(value: CharSequence?) {
        editText.hint = value
    }

    fun setMaxLength(value: Int) {
        // Replaces all existing filters with this single length filter.
        editText.filters = arrayOf(InputFilter.LengthFilter(value))
    }

    val text: String
        /**
         * Never null: a missing editable gives an empty string.
         */
        inline get() = editText.text?.toString().orEmpty()

    fun setPasswordToggle(value: Boolean) {
        if (value) {
            passwordToggle.visibility = View.VISIBLE
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            // Passing true attaches the listener again on each call. Passing false only hides the
            // button and leaves any earlier listener in place.
            passwordToggle.setOnClickListener(::passwordVisibilityToggleRequested)
        } else passwordToggle.visibility = View.GONE
    }

    fun setInputType(value: Int) {
        editText.inputType = value
    }

    @SuppressLint("RestrictedApi")
    fun setTooltipToggle(value: Boolean) {
        if (value) {
            tooltipToogle.visibility = View.VISIBLE
            tooltipToogle.setOnClickListener {
                // The checked state is flipped by hand here, and that state decides whether the
                // panel is shown.
                tooltipToogle.isChecked = !tooltipToogle.isChecked
                if (tooltipToogle.isChecked) {
                    findViewById<LinearLayout>(R.id.ll_tooltip).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_tooltip).visibility = View.GONE
                }
            }
        } else {
            tooltipToogle.visibility = View.GONE
        }
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        editText.addTextChangedListener(textWatcher)
    }

    fun setText(value: CharSequence?) {
        editText.setText(value)
    }

    fun applyAlphanumericKeyListener() {
        // The allowed set is ASCII letters, digits, ampersand, dot, hyphen, parentheses and space.
        editText.keyListener = AllowedCharsKeyListener.create("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.-() ")
    }

    /**
     * Receives true when a click reveals the password and false when it masks it again.
     */
    var onPasswordToggleCheckedListener: ((isChecked: Boolean) -> Unit)? = null

    private inline val isPasswordHidden get() = editText.transformationMethod is PasswordTransformationMethod

    @SuppressLint("RestrictedApi")
    private fun passwordVisibilityToggleRequested(v: View) {
        // The cursor position is saved because swapping the transformation method can move it. It
        // is restored at the end.
        val end = editText.selectionEnd

        // Read once before the switch, so the checked state, the callback and the branch all see
        // the state from before the click.
        val isPasswordHidden = this.isPasswordHidden

        // Checked means the password is now visible.
        passwordToggle.isChecked = isPasswordHidden
        onPasswordToggleCheckedListener?.invoke(isPasswordHidden)

        if (isPasswordHidden) {
            editText.transformationMethod = null
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        editText.setSelection(end)
    }
}
