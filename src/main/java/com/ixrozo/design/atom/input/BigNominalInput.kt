/*
 * A labelled amount input built around a BlankCurrencyEditText, set to whole amounts in the
 * Indonesian locale. The constructor inflates the layout into this view and fixes the number
 * format before reading the label and hint attributes.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import n.j.c.c.ViewUtils.inflateLayout
import com.ixrozo.design.R
import java.util.Locale

class BigNominalInput : ConstraintLayout {

    val nominalTextInputLayout: TextView
    val nominalEditText: BlankCurrencyEditText

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = inflateLayout(this, R.layout.big_nominal_input, true)

        nominalTextInputLayout = view.findViewById(R.id.text_input_layout_nominal)
        nominalEditText = view.findViewById(R.id.edit_text_nominal)
        // Zero decimal digits, so only whole amounts are shown.
        nominalEditText.decimalDigits = 0
        // Indonesian locale for formatting, set in code rather than from attributes.
        nominalEditText.locale = Locale("id", "ID")

        attrs?.let {
            getContext().obtainStyledAttributes(attrs, R.styleable.BigNominalInput).apply {
                try {
                    val textLabel = getString(R.styleable.BigNominalInput_label)
                    val hint = getString(R.styleable.BigNominalInput_hint)
                    // Set to null when the label attribute is absent, which removes any layout
                    // text.
                    nominalTextInputLayout.text = textLabel
                    nominalEditText.hint = hint
                } finally {
                    recycle()
                }
            }
        }
    }
}
