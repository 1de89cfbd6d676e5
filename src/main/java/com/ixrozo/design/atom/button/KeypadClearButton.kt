/*
 * A keypad text button that replaces the parent's regular face with a bold asset font.
 */
package com.ixrozo.design.atom.button

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class KeypadClearButton : KeypadTextButton {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // This runs after the parent constructor, so the bold face replaces the regular one the
        // parent loads when attrs is non-null.
        this.typeface = Typeface.createFromAsset(context.assets, "fazz_bold_for_assets.otf")
    }
}
