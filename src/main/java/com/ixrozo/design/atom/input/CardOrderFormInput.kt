/*
 * A titled, auto-completing text field for card order forms, with an optional leading icon, a
 * provider image loaded through Glide and an error line. The layout is inflated first and the
 * child views are bound. A watcher is then attached that hides the error on every edit, and last
 * the XML attributes set icon, title, hint, input type and currency formatting. Because of that
 * watcher, a message shown by setError lasts only until the text next changes.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.shared.common.SimpleTextWatcher
import app.shared.common.util.KeyboardUtils
import n.j.c.c.ViewUtils
import app.shared.design.R
import app.shared.design.model.Suggestion
import com.bumptech.glide.Glide

open class CardOrderFormInput @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val formIconInput: ImageView
    val formEditText: AutoCompleteTextView
    val formTextInputTitle: TextView
    val formTextInputError: TextView
    val ivProvider: ImageView

    init {
        ViewUtils.inflate(this, R.layout.atom_card_order_form_input, true)

        formIconInput = findViewById(R.id.iv_icon)
        formEditText = findViewById(R.id.et_input_form)
        formTextInputTitle = findViewById(R.id.tv_input_form_title)
        formTextInputError = findViewById(R.id.tv_input_form_error)
        ivProvider = findViewById(R.id.iv_provider)

        formEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                formTextInputError.visibility = GONE
                formTextInputError.text = null
            }
        })

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CardOrderFormInput)
            try {
                val iconInput = array.getDrawable(R.styleable.CardOrderFormInput_cofiIcon)
                val isCurrency = array.getBoolean(R.styleable.CardOrderFormInput_cofiIsCurrency, false)
                val titleText = array.getString(R.styleable.CardOrderFormInput_cofiTitle)
                val textHint = array.getString(R.styleable.CardOrderFormInput_cofiTextHint)
                // When the attribute is missing, the input type already on the inflated field is
                // kept.
                val inputType = array.getInt(R.styleable.CardOrderFormInput_cofiInputType, formEditText.inputType)

                formIconInput.setImageDrawable(iconInput)
                // A missing icon drawable collapses the icon view with GONE instead of leaving an
                // empty gap.
                formIconInput.visibility = if (iconInput == null) GONE else VISIBLE
                formTextInputTitle.text = titleText
                formEditText.hint = textHint
                formEditText.inputType = inputType

                if (isCurrency) {
                    applyCurrencyFormatting()
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                array.recycle()
            }
        }
    }

    fun setFormInputType(inputType: Int) {
        formEditText.inputType = inputType
    }

    /**
     * Only turns formatting on, so passing false leaves any formatting already applied in place.
     */
    fun setIsCurrency(value: Boolean) {
        if (value) {
            applyCurrencyFormatting()
        }
    }

    fun setTextHint(hint: String) {
        formTextInputTitle.text = hint
    }

    fun setAutoCompleteData(data: List<Suggestion>) {
        val strings = data.map { it.title }
        // With 8 suggestions the drop-down lists only the first 5 titles, and with 3 it lists all
        // 3.
        val adapter = LimitedArrayAdapter(context, android.R.layout.simple_list_item_1, strings, 5)
        formEditText.setAdapter(adapter)
    }

    /**
     * Makes the provider view visible before Glide loads value into it.
     */
    fun setOperatorIcon(value: String?) {
        ivProvider.visibility = VISIBLE
        Glide.with(context).load(value).into(ivProvider)
    }

    fun setIconInputDrawable(input: Drawable?) {
        formIconInput.setImageDrawable(input)
        formIconInput.visibility = if (input == null) GONE else VISIBLE
    }

    /**
     * Clears the Glide load on the provider view and leaves its visibility unchanged.
     */
    fun clearOperatorIcon() {
        Glide.clear(ivProvider)
    }

    fun setError(error: String?) {
        // Both null and an empty string hide the error line.
        formTextInputError.visibility = if (error.isNullOrEmpty()) GONE else VISIBLE
        formTextInputError.text = error
    }

    fun applyCurrencyFormatting() {
        KeyboardUtils.applyCurrency(formEditText)
    }

    /** Array adapter that shows at most [maxCount] items. */
    class LimitedArrayAdapter<T>
    constructor(context: Context, layoutId: Int, objects: List<T>, private val maxCount: Int) : ArrayAdapter<T>(context, layoutId, objects) {
        override fun getCount(): Int {
            // Caps the row count reported to the drop-down: with maxCount 5, 2 items give 2 and 9
            // items give 5.
            return Math.min(maxCount, super.getCount())
        }
    }
}
