package com.ixrozo.design.atom.button

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.ixrozo.design.R

/**
 * A keypad key shown as an image, such as delete. [action] is the key action it sends, read
 * from the KeypadButton `action` attribute as on [KeypadTextButton] (-1 without one).
 */
open class KeypadBaseButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ImageView(context, attrs, defStyleAttr) {

    val action: Int = context.obtainStyledAttributes(attrs, R.styleable.KeypadButton).run {
        try {
            getInt(R.styleable.KeypadButton_action, -1)
        } finally {
            recycle()
        }
    }
}
