/*
 * A bold keypad text button whose enabled state also sets its clickability and its background
 * colour.
 */
package com.ixrozo.design.atom.button

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.ixrozo.design.R

class KeypadNextButton : KeypadTextButton {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.typeface = Typeface.createFromAsset(context.assets, "fazz_bold_for_assets.otf")
    }

    /**
     * The parent constructor calls this when it reads the enabled attribute, so colour and
     * clickability match that attribute from creation. Disabling the button also makes it not
     * clickable.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        isClickable = enabled
        setBackgroundColor(
            if (enabled) ContextCompat.getColor(context, R.color.button_enabled)
            else ContextCompat.getColor(context, R.color.button_disabled)
        )
    }
}
