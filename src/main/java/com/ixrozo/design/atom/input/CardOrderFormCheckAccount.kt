/*
 * A read-only label and value row for a card order form, with a container below for warning views.
 * Inflation binds the three child views, XML attributes set the starting texts, and callers then
 * update the value, its colour and the warnings through the setters.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import n.j.c.c.ViewUtils
import app.shared.design.R

class CardOrderFormCheckAccount @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val formTextLabel: TextView
    val formTextValue: TextView
    val reminderViewParent: LinearLayout

    init {
        ViewUtils.inflate(this, R.layout.atom_card_submission_check_account, true)

        formTextLabel = findViewById(R.id.tv_label)
        formTextValue = findViewById(R.id.tv_value)
        reminderViewParent = findViewById(R.id.view_reminder)

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CardOrderFormCheckAccount)
            try {
                val textLabel = array.getString(R.styleable.CardOrderFormCheckAccount_coftiLabel)
                val textValue = array.getString(R.styleable.CardOrderFormCheckAccount_coftiValue)

                formTextLabel.text = textLabel
                formTextValue.text = textValue
            } finally {
                array.recycle()
            }
        }
    }

    /**
     * A null value keeps the current text but still applies the colour, so setValue(null, false)
     * turns the existing value to the error colour.
     */
    fun setValue(value: String?, isAvailable: Boolean = true) {
        if (value != null) {
            formTextValue.text = value
        }
        val color = if (isAvailable) R.color.submission_success else R.color.submission_error
        formTextValue.setTextColor(ContextCompat.getColor(formTextValue.context, color))
    }

    fun setLabel(value: String?) {
        if (value != null) {
            formTextLabel.text = value
        }
    }

    /**
     * Each call appends another view, and earlier warning views stay in the container.
     */
    fun setWarningView(warningView: View) {
        reminderViewParent.addView(warningView)
    }

    /**
     * Shows or hides the whole container, and GONE also frees its layout space.
     */
    fun setWarningViewVisible(isVisible: Boolean) {
        reminderViewParent.setVisibility(if (isVisible) VISIBLE else GONE)
    }
}
