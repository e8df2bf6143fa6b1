/*
 * Checks IsCpf.isValid on bare eleven-digit strings: both check digits must match, and repeated
 * digits, masks and other lengths fail.
 */
package br.com.telvazo.otto.utils.validations

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IsCpfTest {

    @Test
    fun bothCheckDigitsMustMatch() {
        assertTrue(IsCpf.isValid("41820365735"))
        // First check digit by the "remainder 10 counts as 0" rule.
        assertTrue(IsCpf.isValid("27538419004"))
        assertFalse(IsCpf.isValid("27538419014"))
        assertFalse(IsCpf.isValid("27538419005"))
    }

    @Test
    fun repeatedDigitsMasksAndOtherLengthsAreRejected() {
        assertFalse(IsCpf.isValid("00000000000"))
        assertFalse(IsCpf.isValid("11111111111"))
        assertFalse(IsCpf.isValid("275.384.190-04"))
        assertFalse(IsCpf.isValid("2753841900"))
        assertFalse(IsCpf.isValid("275384190041"))
        assertFalse(IsCpf.isValid(""))
    }
}
