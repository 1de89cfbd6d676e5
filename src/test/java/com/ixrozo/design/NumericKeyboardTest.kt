/*
 * Binds the numeric keyboard to a nominal input and taps the keys in order, recording the field
 * after each tap. The nominal input's dot grouping applies to what the keys type. Finally the next
 * key's callback is checked.
 */
package com.ixrozo.design

import android.view.View
import com.ixrozo.design.atom.input.BigNominalInput
import com.ixrozo.design.keyboard.NumericKeyboardComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NumericKeyboardTest {

    @Test
    fun keysTypeIntoTheBoundNominalInput() {
        val context = themedContext()
        val nominal = BigNominalInput(context, null).nominalEditText
        val keyboard = NumericKeyboardComponent(context, null)
        keyboard.bindInput(nominal)
        var next = false
        keyboard.setKeyActionNext { next = true }

        // "1", then "0" gives "10", triple zero gives "10.000", delete drops the last digit to
        // "1.000", and clear empties the field.
        val shown = listOf(R.id.key_tuts_one, R.id.key_tuts_zero, R.id.key_tuts_triple_zero,
            R.id.key_tuts_delete, R.id.key_tuts_clear).map {
            keyboard.findViewById<View>(it).performClick()
            nominal.text.toString()
        }
        assertEquals(listOf("1", "10", "10.000", "1.000", ""), shown)
        // The next key runs the lambda set by setKeyActionNext.
        keyboard.findViewById<View>(R.id.key_tuts_action_next).performClick()
        assertTrue(next)
    }
}
