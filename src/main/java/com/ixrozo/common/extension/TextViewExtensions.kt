package com.ixrozo.common.extension

import android.content.Context
import android.view.View
import android.widget.TextView
import java.text.NumberFormat
import java.util.Locale

/** Shows [value], or hides the view when there is nothing to show. */
fun TextView.applyText(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** Shows [value] as an Indonesian amount without the currency symbol: 15000.0 gives "15.000". */
fun TextView.formatWithoutCurrencyKey(value: Number) {
    text = NumberFormat.getNumberInstance(Locale("id", "ID")).format(value)
}

/** [value] as an Indonesian amount without the currency symbol: 15000.0 gives "15.000". */
fun Double.formatCurrency(): String = NumberFormat.getNumberInstance(Locale("id", "ID")).format(this)

/** Shows [value] as rupiah: 15000.0 gives "Rp 15.000". */
fun TextView.setCurrencyText(value: Double) {
    text = "Rp ${value.formatCurrency()}"
}

fun TextView.setAmount(value: Double) = setCurrencyText(value)

/** [this] as rupiah: 15000.0 gives "Rp 15.000". */
fun Double.currencyFormat(): String = "Rp ${formatCurrency()}"

object CurrencyFormatter {

    fun format(value: Double): String = value.formatCurrency()

    /** [value] as rupiah ("Rp 15.000"). */
    fun format(value: Double, context: Context): String = value.currencyFormat()

    fun setAmount(view: TextView, value: Double) = view.setCurrencyText(value)

    /** Shows [value] in [view] as rupiah. */
    fun formatInto(view: TextView, value: Double) = view.setCurrencyText(value)

    fun setCurrency(view: TextView, value: Double) = view.setCurrencyText(value)

    fun bind(view: TextView, value: Double) = view.setCurrencyText(value)

    fun setPrice(view: TextView, value: Double) = view.setCurrencyText(value)

    fun setCurrencyText(view: TextView, value: Double) = view.setCurrencyText(value)
}
