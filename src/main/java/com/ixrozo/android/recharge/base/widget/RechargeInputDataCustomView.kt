/*
 * A card that wraps a hinted text input with an optional leading icon and an auto-complete
 * drop-down. The constructor inflates the layout, looks up the child views and only then applies
 * the XML attributes, because those attributes are written onto the views. Typing removes any
 * error set through setError, and setAutoCompleteData fills the drop-down with the items' text in
 * list order.
 */
package com.ixrozo.android.recharge.base.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputLayout
import com.ixrozo.android.R
import com.ixrozo.android.recharge.common.adapter.RechargeAutoCompleteAdapter
import shared.core.data.source.model.AutoCompleteItem
import shared.core.ui.SimpleTextWatcher
import shared.core.ui.ext.KeyboardUtils
import shared.core.ui.ext.ViewUtils

class RechargeInputDataCustomView : CardView {

    private val parentLayout: LinearLayout
    val textInputLayout: TextInputLayout
    val iconInput: ImageView
    private val editText: AutoCompleteTextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Attaches the inflated layout to this card; every findViewById below depends on it.
        ViewUtils.inflate(this, R.layout.custom_view_input_data_order, true)

        parentLayout = findViewById(R.id.parent_layout)
        textInputLayout = findViewById(R.id.text_input_layout_input)
        iconInput = findViewById(R.id.icon_input)
        editText = findViewById(R.id.edit_text_input)

        // Any text change clears the error, so a message set through setError lasts only until the
        // field is next edited.
        with(editText) {
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable) {
                    textInputLayout.error = null
                }
            })
        }

        attrs?.let {
            val styledAttr: TypedArray = this.context.obtainStyledAttributes(it, R.styleable.RechargeInputDataCustomView)
            try {
                val iconDrawable: Drawable? = styledAttr.getDrawable(1)

                // The icon stays hidden unless index 1 of the styled attributes yields a drawable.
                with(iconInput) {
                    visibility = View.GONE
                    iconDrawable?.let {
                        setImageDrawable(iconDrawable)
                        visibility = View.VISIBLE
                    }
                }
                textInputLayout.hint = styledAttr.getString(3)
                // Keeps the layout's input type when the attribute is absent.
                editText.inputType = styledAttr.getInt(0, editText.inputType)
                // When index 2 is true the field is cleared once during construction, after the
                // input type has been applied.
                val needToClear = styledAttr.getBoolean(2, false)
                if (needToClear) {
                    clearText()
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                styledAttr.recycle()
            }
        }
    }

    val linearLayout: LinearLayout
        get() = parentLayout

    fun clearText() {
        KeyboardUtils.clearText(editText)
    }

    fun getEditText() = editText

    fun setHint(hint: String) {
        textInputLayout.hint = hint
    }

    fun setError(error: String?) {
        textInputLayout.error = error
    }

    fun setAutoCompleteData(data: List<AutoCompleteItem>) {

        // Only each item's text reaches the adapter; duplicates are kept and order follows the
        // input, so an empty list installs an empty adapter.
        val items = mutableListOf<String>()
        for (item in data) {
            items.add(item.text)
        }
        val adapter = RechargeAutoCompleteAdapter(
                context, android.R.layout.simple_list_item_1, items, 5
        )
        editText.setAdapter(adapter)
    }

    /**
     * Unlike the XML path, a null icon here also clears the image as well as hiding the view.
     */
    fun setIconDrawable(icon: Drawable?) {
        iconInput.visibility = if (icon != null) View.VISIBLE else View.GONE
        iconInput.setImageDrawable(icon)
    }
}
