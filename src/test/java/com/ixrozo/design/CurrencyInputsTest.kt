/*
 * Checks the design library's amount and phone inputs. Digits typed into a currency field are
 * regrouped with dots; a lone zero is emptied. A tap near the right drawable of the clearable
 * input clears its amount only inside the icon's bounds. For the phone input, the computation
 * scheduler is swapped for a TestScheduler so the debounce is advanced by hand, and the main
 * looper is then idled to deliver the prefix.
 */
package com.ixrozo.design

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.ixrozo.design.atom.input.BigNominalClearableInput
import com.ixrozo.design.atom.input.BigNominalInput
import com.ixrozo.design.atom.input.CardOrderFormInput
import com.ixrozo.design.atom.input.CardOrderFormPhoneInput
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CurrencyInputsTest {
    private val context = themedContext()

    @Test
    fun nominalShowsIndonesianGroupingAndNoLoneZero() {
        // The label attribute is shown as the text of the view named nominalTextInputLayout.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.label, "Nominal").build()
        val input = BigNominalInput(context, attrs)
        assertEquals("Nominal", input.nominalTextInputLayout.text.toString())
        input.nominalEditText.setText("1500000")
        assertEquals("1.500.000", input.nominalEditText.text.toString())
        // A lone "0" is cleared to an empty field, not shown as zero.
        input.nominalEditText.setText("0")
        assertEquals("", input.nominalEditText.text.toString())
    }

    @Test
    fun orderFormCurrencyInputGroupsDigits() {
        // Only with cofiIsCurrency set does the order form input group digits: "25000" becomes
        // "25.000".
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.cofiIsCurrency, "true").build()
        val input = CardOrderFormInput(context, attrs)
        input.formEditText.setText("25000")
        assertEquals("25.000", input.formEditText.text.toString())
    }

    @Test
    fun tapOnTheCloseIconClearsTheAmountButATapOnTheTextDoesNot() {
        val field = BigNominalClearableInput(context, null).nominalEditText
        // Laid out 500 by 100 px by hand, so width and the drawable's position are known without a
        // parent.
        field.layout(0, 0, 500, 100)
        field.setText("75000")
        // the field lies 100 px from the screen's left edge
        fun tapAt(x: Float) = field.dispatchTouchEvent(
            MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 100, 50f, 0).apply { offsetLocation(-100f, 0f) })
        // compoundDrawables[2] is the right drawable; this tap lands 10 px left of where the icon
        // starts, on the text, so the amount stays.
        tapAt(field.width - field.paddingRight - field.compoundDrawables[2].intrinsicWidth - 10f)
        assertEquals("75.000", field.text.toString())
        // 5 px inside the right padding edge falls within the icon's width, so the amount is
        // cleared.
        tapAt(field.width - field.paddingRight - 5f)
        assertEquals("", field.text.toString())
    }

    @Test
    fun phoneInputReportsTheNumberPrefixOnceTypingSettles() {
        val scheduler = TestScheduler()
        // Every computation scheduler the input asks for is the TestScheduler, whose time moves
        // only when advanced.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        try {
            var prefix = ""
            val input = CardOrderFormPhoneInput(context, null)
            input.subscribeOperatorFinder { prefix = it }
            input.formEditText.setText("0812345678")
            // 300 ms lets the typing settle past the input's debounce.
            scheduler.advanceTimeBy(300, TimeUnit.MILLISECONDS)
            // Still empty: the result has not yet reached the main looper.
            assertEquals("", prefix)
            shadowOf(Looper.getMainLooper()).idle()
            // The prefix reported is the first five digits of "0812345678".
            assertEquals("08123", prefix)
        } finally {
            // Restores the default schedulers so later tests are not left on the TestScheduler.
            RxJavaPlugins.reset()
        }
    }
}
