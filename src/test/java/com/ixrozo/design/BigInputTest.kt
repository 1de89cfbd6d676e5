/*
 * Builds the big input view from an attribute set with a title, a password input type and the
 * toggle turned on. Checks that the title and toggle show, that each tap on the toggle flips
 * between plain text and masked text, and that an error is shown when set and hidden again when
 * cleared to null.
 */
package com.ixrozo.design

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.ixrozo.design.atom.input.BigInputCustomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BigInputTest {

    @Test
    fun passwordToggleShowsAndHidesThePasswordAndErrorsShowUnderTheField() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Kata Sandi")
            .addAttribute(R.attr.inputType, "129") // text | textPassword
            .addAttribute(R.attr.passwordToggle, "true")
            .build()
        val input = BigInputCustomView(themedContext(), attrs)
        assertEquals(View.VISIBLE, input.title.visibility)
        assertEquals(View.VISIBLE, input.passwordToggle.visibility)

        // The first tap reveals the password by removing the transformation and checks the toggle;
        // the second tap masks it again.
        input.passwordToggle.performClick()
        assertNull(input.editText.transformationMethod)
        assertTrue(input.passwordToggle.isChecked)
        input.passwordToggle.performClick()
        assertTrue(input.editText.transformationMethod is PasswordTransformationMethod)

        input.setError("Kata sandi salah")
        assertEquals(View.VISIBLE, input.error.visibility)
        // A null error hides the error view with GONE, not INVISIBLE.
        input.setError(null)
        assertEquals(View.GONE, input.error.visibility)
    }
}
