/*
 * A currency edit text that ignores programmatic value setting and refresh, formats input through
 * CurrencyTextWatcher, and clears itself when its right compound drawable is tapped.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.ixrozo.design.R

class BlankClearableCurrencyEditText : CurrencyEditText {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Loaded but not attached here; the touch handler reacts to whatever right drawable is
        // set.
        closeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close)
        setOnTouchListener(touchListener)
    }

    val closeDrawable: Drawable?

    // Clears the text when the right compound drawable is tapped
    private val touchListener: OnTouchListener = OnTouchListener { _, event ->
        val drawableRight = compoundDrawables[2]
        // Index 2 of compoundDrawables is the right drawable. With none set, touches pass through
        // to normal editing.
        if (drawableRight == null) {
            return@OnTouchListener false
        } else if (event.x >= width - paddingRight - drawableRight.intrinsicWidth) {
            // For example, with width 400, paddingRight 16 and a 24 px icon, x at or above 360
            // hits it. Every event in that area is consumed, but only the release clears the text.
            if (event.action == MotionEvent.ACTION_UP) setText("")
            return@OnTouchListener true
        }
        return@OnTouchListener false
    }

    override fun setValue(value: Long) {
        // DO NOTHING
    }

    override fun refreshValue() {
        // DO NOTHING
    }

    override fun getTextWatcher(): TextWatcher {
        return CurrencyTextWatcher(this)
    }
}
