package com.ixrozo.design.atom.input;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

/**
 * An input for an amount of money: the digits typed are shown grouped by the convention of the
 * locale, the last decimalDigits of them after the decimal sign (id-ID, 0: "1.500.000").
 * Java, so that Kotlin callers may write both {@code locale = x} and {@code setLocale(x)}.
 */
public class CurrencyEditText extends EditText {

    private int decimalDigits = 0;
    private Locale locale = Locale.getDefault();

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(getTextWatcher());
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        refreshValue();
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        refreshValue();
    }

    /** Shows the value, counted in the smallest unit: its last decimalDigits digits are decimals. */
    public void setValue(long value) {
        setText(String.valueOf(value));
    }

    /** The amount typed, in the smallest unit: the digits of the text ("1.500.000" is 1500000, none 0). */
    public long getRawValue() {
        String digits = getText().toString().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Shows the amount again, after the locale or decimalDigits changed. */
    public void refreshValue() {
        setText(getText().toString());
    }

    public TextWatcher getTextWatcher() {
        return new CurrencyTextWatcher(this);
    }
}
