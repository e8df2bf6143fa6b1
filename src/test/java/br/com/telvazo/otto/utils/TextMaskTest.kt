/*
 * Checks TextMask.insert on an EditText: digits fill the # slots of the mask in order, other
 * characters are dropped, digits past the last slot are dropped, and the cursor ends after the
 * text.
 */
package br.com.telvazo.otto.utils

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextMaskTest {

    @Test
    fun digitsFillTheSlotsAndSeparatorsFollowOnlyWhenADigitComes() {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.addTextChangedListener(TextMask.insert("(##) # ####-####", field))

        field.setText("11987654321")
        assertEquals("(11) 9 8765-4321", field.text.toString())
        assertEquals(field.text.length, field.selectionEnd)

        field.setText("1a1-9")
        assertEquals("(11) 9", field.text.toString())
        // Deleting the last digit also drops the separators it needed.
        field.text.delete(5, 6)
        // Deleting the 9 from "(11) 9" leaves the digits 11, and ") " only comes before a
        // following digit.
        assertEquals("(11", field.text.toString())

        field.setText("119876543210000")
        assertEquals("(11) 9 8765-4321", field.text.toString())
    }
}
