/*
 * Checks four small design views built on the themed context. Each test sets a value, reads back
 * the text or visibility that view shows, and, where there is one, performs its click. Covered are
 * the countdown's three fields, the account number's copy to the system clipboard, the long text's
 * character count against its maxLength, and the clearable input's clear icon.
 */
package com.ixrozo.design

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixrozo.design.atom.timer.CountDownTimerAtom
import com.ixrozo.design.component.BankAccountNumberComponent
import com.ixrozo.design.component.CardOrderFormInputClearableComponent
import com.ixrozo.design.component.LongFreeEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val context = themedContext()

    @Test
    fun countdownShowsHoursMinutesSeconds() {
        val timer = CountDownTimerAtom(context, null)
        // Hours, minutes and seconds are passed as ready strings and shown unchanged.
        timer.setCountdownTime("01", "59", "07")
        val shown = listOf(R.id.tv_hour, R.id.tv_minute, R.id.tv_second).map { timer.findViewById<TextView>(it).text }
        assertEquals(listOf("01", "59", "07"), shown.map(CharSequence::toString))
    }

    @Test
    fun copyPutsTheAccountDigitsOnTheClipboard() {
        var copied = false
        val account = BankAccountNumberComponent(context, null).apply {
            // The number holds a dash and a space, but the clipboard gets the digits alone:
            // "123-456 78" becomes "12345678".
            setBankAccountNo("123-456 78")
            // The copy tap also runs this callback, besides writing the clipboard.
            setOnClickCopyBankNo { copied = true }
        }
        account.tvCopy.performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("12345678", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(copied)
    }

    @Test
    fun longTextCountsWhatIsTypedAgainstItsLimit() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxLength, "500").build()
        val input = LongFreeEditText(context, attrs)
        input.longEditText.setText("Toko tutup")
        // The count is the typed length: "Toko tutup" is 4 + 1 + 5 = 10 characters.
        assertEquals("10", input.findViewById<TextView>(R.id.tv_status).text.toString())
        // The limit from the maxLength attribute is shown in a separate label as " / 500".
        assertEquals(" / 500", input.findViewById<TextView>(R.id.tv_label_status).text.toString())
    }

    @Test
    fun clearIconShowsWithTextAndClearsIt() {
        val input = CardOrderFormInputClearableComponent(context, null)
        input.editText.setText("Budi")
        assertEquals(View.VISIBLE, input.clearTextImageView.visibility)
        input.clearTextImageView.performClick()
        assertEquals("", input.editText.text.toString())
        // After clearing, the icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, input.clearTextImageView.visibility)
    }
}
