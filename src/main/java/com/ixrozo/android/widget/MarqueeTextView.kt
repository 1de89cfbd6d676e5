package com.ixrozo.android.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that scrolls sideways when it is longer than its room.
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }
}
