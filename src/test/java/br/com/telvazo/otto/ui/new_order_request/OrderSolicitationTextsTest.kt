/*
 * Checks the texts that OrderSolicitation builds without Android: the period with the window's
 * hours, the address title from street, number and neighborhood, and the service names split on
 * "|" and joined by blank lines.
 */
package br.com.telvazo.otto.ui.new_order_request

import br.com.telvazo.otto.data.remote.models.AddressResponse
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderSolicitationTextsTest {

    /**
     * Only the period, window times, street, neighborhood and title vary; the number is always
     * "12" and both times share one day.
     */
    private fun request(period: String, from: String, to: String, street: String?, neighborhood: String?, title: String?) =
        OrderSolicitation("o-1", "C", AddressResponse(null, null, street, "12", neighborhood, null, null, null, null, null, null),
            period, "10/03/2031 $from", "10/03/2031 $to", 120, title)

    @Test
    fun hourDescriptionAddressAndServices() {
        val afternoon = request("Tarde", "13:00", "18:00", "Rua Augusta", "Consolação", "Instalação|Limpeza|Troca")
        assertEquals("Tarde (13h às 18h)", afternoon.getHourDesc())
        assertEquals("Rua Augusta, 12 - Consolação", afternoon.getAddressTitle())
        assertEquals("Instalação\n\nLimpeza\n\nTroca", afternoon.getServicesNames())

        // Missing parts are printed as empty between the fixed separators rather than dropped, a
        // missing title gives "-", and with no address at all even the number is left empty.
        val sparse = request("Manhã", "08:00", "12:00", null, null, null)
        assertEquals("Manhã (08h às 12h)", sparse.getHourDesc())
        assertEquals(", 12 - ", sparse.getAddressTitle())
        assertEquals("-", sparse.getServicesNames())
        assertEquals(",  - ", sparse.copy(order_address = null).getAddressTitle())
    }
}
