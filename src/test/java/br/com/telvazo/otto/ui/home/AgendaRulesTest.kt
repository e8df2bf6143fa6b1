/*
 * Builds agenda models directly, with no Android runtime. item and order fill the long
 * constructors with nulls except for the fields these rules read, and inMinutes gives a dd/MM/yyyy
 * HH:mm string offset from now.
 */
package br.com.telvazo.otto.ui.home

import br.com.telvazo.otto.data.remote.models.*
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*
import org.junit.Test

/** Plain rules of the agenda's models: a day's two-digit status and an order's computed texts. */
class AgendaRulesTest {

    private fun item(name: String, quantity: Int = 1) = ServiceItem("i-$name", "item $name", quantity, 10,
        Service(null, null, null, null, null, null, null, null, null, null, null, "s-$name", null, name,
            null, null, null, null, null, null, null))

    private fun order(from: String?, services: List<ServiceItem>?, extras: List<ServiceItem>?, complement: String? = null) =
        Order("o", Address(null, complement, null, null, null, null, null, "12", null, "Rua A", null), null, null, null, null,
            from, null, 1, null, null, services, null, null, null, null, extras, false)

    private fun inMinutes(minutes: Int) =
        SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date(System.currentTimeMillis() + minutes * 60_000L))

    @Test
    fun orderDateStatusIsMorningThenAfternoonAndBlockedHalvesAreNotUnblocked() {
        // Morning digit first, then afternoon: 0 for null or unknown text, 1 for busy and 2 for
        // blocked.
        assertEquals("00", OrderDate("01/01/2030", null, "unknown").status)
        assertEquals("10", OrderDate("01/01/2030", "busy", null).status)
        assertEquals("21", OrderDate("01/01/2030", "blocked", "busy").status)
        // A busy day still counts as unblocked, while any blocked half does not.
        assertTrue(OrderDate("01/01/2030", "busy", "busy").isUnblocked)
        assertFalse(OrderDate("01/01/2030", null, "blocked").isUnblocked)
    }

    @Test
    fun orderTextsNamesAddressExtrasHourAndCheckinWindow() {
        // Services show their service names and extras their item names, joined by blank lines;
        // empty extras add nothing, while null extras add a dash.
        assertEquals("A\n\nB\n\nitem C", order(null, listOf(item("A"), item("B")), listOf(item("C"))).servicesNames)
        assertEquals("A", order(null, listOf(item("A")), emptyList()).servicesNames)
        assertEquals("A\n\n-", order(null, listOf(item("A")), null).servicesNames)

        assertEquals("Rua A,12", order(null, null, null).addressTitle)
        assertEquals("Rua A,12, Bloco 2", order(null, null, null, "Bloco 2").addressTitle)

        // Each extra shows as quantity x name followed by a semicolon and a newline; an empty list
        // gives an empty string.
        assertEquals("2x C;\n1x D;\n", order(null, null, listOf(item("C", 2), item("D"))).extraServices)
        assertEquals("", order(null, null, emptyList()).extraServices)

        // The hour is the start hour with no leading zero and no minutes.
        assertEquals("9h", order("05/03/2030 09:30", null, null).hour)

        // Check-in is enabled within an hour on either side of the start: 55 minutes away falls
        // inside, 65 outside.
        assertEquals(listOf(false, true, true, false), listOf(-65, -55, 55, 65).map { order(inMinutes(it), null, null).checkinIsEnabled })
    }
}
