/*
 * A KeypadBaseButton whose click handling reports every click as handled.
 */
package com.ixrozo.design.atom.button

import android.content.Context
import android.util.AttributeSet

class KeypadDeleteButton : KeypadBaseButton {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun performClick(): Boolean {
        // The parent's result is discarded; true is returned whatever it reports.
        super.performClick()
        return true
    }
}
