/*
 * Wraps a SmallInput with a clear icon that is visible only while the field has text and empties
 * the field when tapped. Construction runs in order: inflate, look up the two views, then the
 * second init block reads XML attributes and wires the watcher and click listener, which need
 * those views to exist already. The setters hand changes made after construction to SmallInput.
 */
package com.ixrozo.design.component

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrozo.design.atom.input.SmallInput
import n.j.c.c.ViewUtils
import n.j.f.R

class CardOrderFormInputClearableComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        ViewUtils.inflate(this, R.layout.card_order_form_input_clearable_component, true)
    }

    val smallInput: SmallInput = findViewById(R.id.small_input_atom)
    val clearTextImageView: ImageView = findViewById(R.id.iv_clear_text)

    /**
     * Read on each access, so it reflects the SmallInput's current edit text.
     */
    val editText: EditText
        get() = smallInput.formEditText

    init{
        orientation = HORIZONTAL

        // Attributes are applied only for XML inflation. A missing inputType attribute keeps the
        // small input's own input type.
        attrs?.let { attr ->
            val styledAttributes: TypedArray = context.obtainStyledAttributes(
                attr,
                R.styleable.CardOrderFormInputClearableComponent
            )

            try {
                val hint = styledAttributes.getString(R.styleable.CardOrderFormInputClearableComponent_hint)

                // Defaults to the edit text's current input type, so leaving out the attribute
                // keeps the type unchanged.
                val inputType = styledAttributes.getInt(
                    R.styleable.CardOrderFormInputClearableComponent_inputType,
                    smallInput.formEditText.inputType
                )

                smallInput.formTextInputHint.text = hint
                smallInput.formEditText.inputType = inputType

            } finally {
                styledAttributes.recycle()
            }

        }
        smallInput.formEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // INVISIBLE rather than GONE keeps the icon's space, so the layout doesn't
                    // shift as text appears.
                    clearTextImageView.visibility = if (it.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Do nothing
            }
        })

        clearTextImageView.setOnClickListener {
            // Setting empty text triggers onTextChanged with an empty sequence, which hides the
            // icon again.
            smallInput.formEditText.setText("")
        }

    }
    fun setInputType(inputType: Int) {
        smallInput.setInputType(inputType)
    }

    fun setTextInputHint(hint: String) {
        smallInput.setTextInputHint(hint)
    }
}
