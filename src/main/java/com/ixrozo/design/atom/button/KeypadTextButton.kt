/*
 * A TextView used as a keypad key that reads an action code, a regular asset font and an enabled
 * flag from the KeypadButton styleable attributes.
 */
package com.ixrozo.design.atom.button

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.ixrozo.design.R

open class KeypadTextButton : TextView {
    /**
     * Stays 0 when no attributes are given, and becomes -1 when attributes exist but omit action.
     */
    var action: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.KeypadButton).apply {
                try {
                    action = getInt(R.styleable.KeypadButton_action, -1)
                    typeface = Typeface.createFromAsset(context.assets, "fazz_regular_for_assets.otf")
                    isEnabled = getBoolean(R.styleable.KeypadButton_enabled, true)
                } finally {
                    // Called in finally so the typed array is released even if reading an
                    // attribute or loading the font throws.
                    recycle()
                }
            }
        }
    }
}
