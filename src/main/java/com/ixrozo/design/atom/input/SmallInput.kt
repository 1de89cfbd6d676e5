/*
 * A compact vertical text field with a hint label above it, inflated from its own layout. Setup
 * binds both children, the XML attributes then set the hint text and input type, and the setters
 * change them later.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import n.j.c.c.ViewUtils
import app.shared.design.R

class SmallInput @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val formTextInputHint: TextView
    val formEditText: EditText

    init {
        ViewUtils.inflate(this, R.layout.atom_small_input, true)

        formTextInputHint = findViewById(R.id.text_view_form_input_hint)
        formEditText = findViewById(R.id.edit_text_form_input)

        // Set after the superclass constructor has read the attributes, so this overrides any
        // orientation given in XML.
        orientation = VERTICAL

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SmallInput)
            try {
                val textHint = array.getString(R.styleable.SmallInput_siTextInputHint)
                // When the attribute is unset, the input type from the inflated layout is kept.
                val inputType = array.getInt(R.styleable.SmallInput_siInputType, formEditText.inputType)

                formTextInputHint.text = textHint
                formEditText.inputType = inputType
            } finally {
                array.recycle()
            }
        }
    }

    /**
     * Replaces the field's whole input type rather than adding flags to it.
     */
    fun setInputType(inputType: Int) {
        formEditText.inputType = inputType
    }

    fun setTextInputHint(hint: String) {
        formTextInputHint.text = hint
    }

}
