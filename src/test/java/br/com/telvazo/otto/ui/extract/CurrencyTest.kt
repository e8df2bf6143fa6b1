/*
 * Checks the BRL thousands and decimal separators; non-breaking spaces are turned into plain ones
 * before comparing, because the currency format may use either.
 */
package br.com.telvazo.otto.ui.extract

import br.com.telvazo.otto.utils.extensions.formatCurrencyBRL
import org.junit.Assert.assertEquals
import org.junit.Test

class CurrencyTest {

    @Test
    fun formatCurrencyBRLUsesReaisWithDotThousandsAndCommaDecimals() {
        assertEquals("R$ 1.234,56", 1234.56.formatCurrencyBRL().replace('\u00a0', ' '))
        assertEquals("R$ 0,50", 0.5.formatCurrencyBRL().replace('\u00a0', ' '))
    }
}
