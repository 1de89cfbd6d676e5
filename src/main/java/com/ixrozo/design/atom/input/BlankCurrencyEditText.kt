/*
 * A currency edit text that ignores programmatic value setting and refresh, and formats input with
 * BlankCurrencyTextWatcher.
 */
package com.ixrozo.design.atom.input

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import com.ixrozo.design.util.BlankCurrencyTextWatcher

class BlankCurrencyEditText : CurrencyEditText {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setValue(value: Long) {
        // DO NOTHING
    }

    override fun refreshValue() {
        // DO NOTHING
    }

    override fun getTextWatcher(): TextWatcher {
        // Each call returns a new watcher bound to this view.
        return BlankCurrencyTextWatcher(this)
    }
}
