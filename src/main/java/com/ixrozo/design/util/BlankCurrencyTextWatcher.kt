package com.ixrozo.design.util

import com.ixrozo.design.atom.input.CurrencyEditText
import com.ixrozo.design.atom.input.CurrencyTextWatcher
import java.math.BigDecimal

/**
 * Shows the amount as [CurrencyTextWatcher] does, but an amount of zero leaves the input blank,
 * so that its hint shows and no leading zero can be typed.
 */
class BlankCurrencyTextWatcher(editText: CurrencyEditText) : CurrencyTextWatcher(editText) {
    override fun shows(amount: BigDecimal) = amount.signum() != 0
}
