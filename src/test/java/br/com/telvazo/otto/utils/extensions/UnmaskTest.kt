/*
 * unmask keeps only the digits, in order, so text with no digits becomes empty.
 */
package br.com.telvazo.otto.utils.extensions

import org.junit.Assert.assertEquals
import org.junit.Test

class UnmaskTest {

    @Test
    fun keepsOnlyTheDigits() {
        assertEquals("27538419004", "275.384.190-04".unmask())
        assertEquals("11987654321", "(11) 9 8765-4321".unmask())
        assertEquals("", " ab-. ".unmask())
    }
}
