package com.ixrozo.design.atom.input

import android.text.Editable
import android.text.Selection
import app.shared.common.SimpleTextWatcher
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * Keeps the digits of an input shown as an amount in [locale], the last [decimalDigits] of them
 * after the decimal sign, and the caret at the end; an input with no digits left is blank.
 */
open class CurrencyTextWatcher internal constructor(
    private val locale: () -> Locale,
    private val decimalDigits: () -> Int
) : SimpleTextWatcher() {

    constructor(editText: CurrencyEditText) : this(editText::getLocale, editText::getDecimalDigits)

    private var formatting = false

    /** Whether [amount] is shown; an amount that is not leaves the input blank. */
    protected open fun shows(amount: BigDecimal) = true

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        val digits = s.filter(Char::isDigit).toString()
        val amount = if (digits.isEmpty()) null else BigDecimal(digits).movePointLeft(decimalDigits())
        val shown = if (amount == null || !shows(amount)) "" else NumberFormat.getNumberInstance(locale()).run {
            minimumFractionDigits = decimalDigits()
            maximumFractionDigits = decimalDigits()
            format(amount)
        }
        formatting = true
        // the digits-only key listener stands among the filters and would refuse the separators
        val filters = s.filters
        s.filters = emptyArray()
        if (shown != s.toString()) s.replace(0, s.length, shown)
        s.filters = filters
        Selection.setSelection(s, s.length)
        formatting = false
    }
}
