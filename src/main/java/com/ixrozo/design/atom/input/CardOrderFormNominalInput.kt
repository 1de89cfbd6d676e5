/*
 * A titled amount field for card order forms built on a BlankCurrencyEditText, with an optional
 * icon and an error line. Setup binds the views and sets the field to zero decimal digits and the
 * Indonesian locale. It then attaches a watcher that clears the error on every edit and applies
 * icon, title and hint from the XML attributes. The title and hint setters ignore null, so a null
 * argument keeps the text already shown.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Locale
import app.shared.common.SimpleTextWatcher
import n.j.c.c.ViewUtils
import app.shared.design.R

class CardOrderFormNominalInput @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val formTextInputTitle: TextView
    val formTextInputError: TextView
    val formIconInput: ImageView
    val formEditText: BlankCurrencyEditText

    init {
        ViewUtils.inflate(this, R.layout.atom_card_order_form_nominal_input, true)

        formTextInputTitle = findViewById(R.id.tv_input_form_title)
        formTextInputError = findViewById(R.id.tv_input_form_error)
        formIconInput = findViewById(R.id.iv_icon_input)
        formEditText = findViewById(R.id.et_input_form)

        formEditText.decimalDigits = 0
        formEditText.setLocale(Locale("id", "ID"))
        formEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                formTextInputError.visibility = GONE
                formTextInputError.text = null
            }
        })

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CardOrderFormNominalInput)
            try {
                val iconInput = array.getDrawable(R.styleable.CardOrderFormNominalInput_cofniIcon)
                val titleText = array.getString(R.styleable.CardOrderFormNominalInput_cofniTitle)
                val textHint = array.getString(R.styleable.CardOrderFormNominalInput_cofniTextHint)

                // The icon starts hidden and is shown only when the attribute supplies a drawable.
                formIconInput.visibility = GONE
                if (iconInput != null) {
                    formIconInput.setImageDrawable(iconInput)
                    formIconInput.visibility = VISIBLE
                }
                formTextInputTitle.text = titleText
                formEditText.hint = textHint
            } finally {
                array.recycle()
            }
        }
    }

    fun setTextTitle(value: String?) {
        if (value != null) {
            formTextInputTitle.text = value
        }
    }

    fun setTextHint(value: String?) {
        if (value != null) {
            formEditText.hint = value
        }
    }

    /**
     * A null drawable hides the icon but leaves the old image in place, and a later non-null call
     * sets the new image and shows it.
     */
    fun setIconInputDrawable(input: Drawable?) {
        formIconInput.visibility = if (input == null) GONE else VISIBLE
        if (input != null) {
            formIconInput.setImageDrawable(input)
        }
    }

    fun setError(error: String?) {
        // Null and empty both hide the error line, and the watcher hides it again at the next
        // edit.
        formTextInputError.visibility = if (error.isNullOrEmpty()) GONE else VISIBLE
        formTextInputError.text = error
    }
}
